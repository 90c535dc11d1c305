/*
 * Keeps one process-wide Realm handle in static fields and offers reads and writes for drain and
 * charge records, each carrying a generated string id and a millisecond "time" field. getInstance
 * stores the context and lazily opens the database; getRealm reuses that path, and initRealm reads
 * the stored context rather than getRealm's parameter, so getInstance must have supplied a context
 * first. Queries, updates and the purge run synchronously on the shared handle, while inserts run
 * as async transactions that commit after the call returns. A schema change wipes the stored data
 * instead of migrating it.
 */
package velvarel.batteryalert.realmdb;

import android.content.Context;

import com.niw.utility.DebugLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Random;

public class RealmDBController {

    /**
     * Singleton, last supplied context and open Realm handle, shared by every caller in the
     * process.
     */
    private static RealmDBController realmDBController;
    private static Context context;
    private static Realm realm;

    private RealmDBController() {
    }

    public static RealmDBController getInstance(Context mContext) {
        // Overwritten on every call, even after initialisation, so later lazy calls use the most
        // recent context.
        context = mContext;
        if (realmDBController == null) {
            initRealm();
        }
        return realmDBController;
    }

    public static Realm getRealm(Context context) {
        if (realm == null) {
            initRealm();
        }
        return realm;
    }

    private static void initRealm() {
        try {
            // The controller is created before Realm is opened, so getInstance stops calling
            // initRealm once this line has run.
            realmDBController = new RealmDBController();
            Realm.init(context);
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            // Failures are only logged; fields set before the exception keep their values.
            DebugLog.loge(e);
        }
    }

    public void deleteOldData() {
        // Five days in milliseconds, 5*24*60*60*1000 = 432,000,000, which still fits in int before
        // widening to long.
        final long time = 5 * 24 * 60 * 60 * 1000;
        final long positionTime = System.currentTimeMillis() - time;

        // Both deletions share one synchronous transaction, so they commit together.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Records with time at or before the cutoff are removed, so a record exactly five
                // days old goes too.
                RealmResults<BatteryDrain> batteryRemaining = realm.where(BatteryDrain.class)
                        .lessThanOrEqualTo("time", positionTime)
                        .findAll();
                if (batteryRemaining != null) {
                    batteryRemaining.deleteAllFromRealm();
                }
                RealmResults<BatteryCharge> batteryCharge = realm.where(BatteryCharge.class)
                        .lessThanOrEqualTo("time", positionTime)
                        .findAll();
                if (batteryCharge != null) {
                    batteryCharge.deleteAllFromRealm();
                }
            }
        });
    }

    /**
     * A positive timeEnd selects records with timeStart ≤ time ≤ timeEnd; zero or negative selects
     * time > timeStart, so timeStart=1000, timeEnd=0 excludes a record at 1000. Results are newest
     * first.
     */
    public RealmResults<BatteryDrain> getBatteryRemainingLog(long timeStart, long timeEnd) {
        RealmResults<BatteryDrain> batteryRemaining;
        if (timeEnd > 0) {//giu tu timeStart toi timeEnd
            batteryRemaining = realm.where(BatteryDrain.class)
                    .between("time", timeStart, timeEnd)
                    .findAllSorted("time", Sort.DESCENDING);
        } else { //neu timeEnd = 0 thi giu tu timeStart toi hien tai
            batteryRemaining = realm.where(BatteryDrain.class)
                    .greaterThan("time", timeStart)
                    .findAllSorted("time", Sort.DESCENDING);
        }

        return batteryRemaining;
    }

    /**
     * Same two range modes and ordering as getBatteryRemainingLog, applied to charge records.
     */
    public RealmResults<BatteryCharge> getBatteryChargingRemainingLog(long timeStart, long timeEnd) {
        RealmResults<BatteryCharge> batteryCharges;
        if (timeEnd > 0) {//giu tu timeStart toi timeEnd
            batteryCharges = realm.where(BatteryCharge.class)
                    .between("time", timeStart, timeEnd)
                    .findAllSorted("time", Sort.DESCENDING);
        } else { //neu timeEnd = 0 thi giu tu timeStart toi hien tai
            batteryCharges = realm.where(BatteryCharge.class)
                    .greaterThan("time", timeStart)
                    .findAllSorted("time", Sort.DESCENDING);
        }

        return batteryCharges;
    }

    /**
     * Returns the newest drain record with the given start flag from the last 300,000 ms, or null:
     * get(0) on an empty result throws and the catch leaves null.
     */
    public BatteryDrain findNearestBatteryDrain(boolean start) {
        RealmResults<BatteryDrain> batteryDrains = getRealm(context).where(BatteryDrain.class)
                .equalTo("start", start)
                .greaterThan("time", System.currentTimeMillis() - 5 * 60 * 1000)
                .findAllSorted("time", Sort.DESCENDING);
        BatteryDrain batteryDrain = null;
        try {
            batteryDrain = batteryDrains.get(0);
        } catch (Exception ignored) {
        }
        return batteryDrain;
    }

    /**
     * Same five-minute newest-first lookup as findNearestBatteryDrain, for charge records.
     */
    public BatteryCharge findNearestBatteryCharge(boolean start) {
        RealmResults<BatteryCharge> batteryCharges = getRealm(context).where(BatteryCharge.class)
                .equalTo("start", start)
                .greaterThan("time", System.currentTimeMillis() - 5 * 60 * 1000)
                .findAllSorted("time", Sort.DESCENDING);
        BatteryCharge batteryCharge = null;
        try {
            batteryCharge = batteryCharges.get(0);
        } catch (Exception ignored) {
        }
        return batteryCharge;
    }

    /**
     * Returns before the write commits, so an immediate findNearestBatteryDrain may not yet see
     * the new record.
     */
    public void insertBatteryDrain(final String type, final double lostLevelSpeed, final long timeLostOnLevel, final long time, final int level, final boolean start) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                long currentTime = System.currentTimeMillis();
                // The id is the current millis followed by five ints from a Random seeded with
                // those millis, e.g. "1000" plus five signed values that may include minus signs.
                StringBuilder builder = new StringBuilder(String.valueOf(currentTime));
                Random random = new Random(currentTime);
                for (int i = 0; i < 5; i++) {
                    builder.append(random.nextInt());
                }
                DebugLog.loge("id: " + builder.toString() + " - type: " + type);
                BatteryDrain batteryDrain = new BatteryDrain();
                batteryDrain.realmSet$id(builder.toString().trim());
                batteryDrain.realmSet$type(type);
                batteryDrain.realmSet$lostLevelSpeed(lostLevelSpeed);
                batteryDrain.realmSet$timeLostOnLevel(timeLostOnLevel);
                batteryDrain.realmSet$time(time);
                batteryDrain.realmSet$level(level);
                batteryDrain.realmSet$start(start);
                // Writes the record, replacing any stored record with the same id.
                realm.copyToRealmOrUpdate(batteryDrain);
            }
        });

    }

    /**
     * Same async insert and id scheme as insertBatteryDrain, with the plug type added.
     */
    public void insertBatteryCharging(final String type, final double chargingSpeed, final long timeChargeOnLevel, final int plugged, final long time, final int level, final boolean start) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                long currentTime = System.currentTimeMillis();
                StringBuilder builder = new StringBuilder(String.valueOf(currentTime));
                Random random = new Random(currentTime);
                for (int i = 0; i < 5; i++) {
                    builder.append(random.nextInt());
                }
                DebugLog.loge("id: " + builder.toString() + " - type: " + type);
                BatteryCharge batteryCharge = new BatteryCharge();
                batteryCharge.realmSet$id(builder.toString().trim());
                batteryCharge.realmSet$type(type);
                batteryCharge.realmSet$plugged(plugged);
                batteryCharge.realmSet$chargingSpeed(chargingSpeed);
                batteryCharge.realmSet$timeChargeOnLevel(timeChargeOnLevel);
                batteryCharge.realmSet$time(time);
                batteryCharge.realmSet$level(level);
                batteryCharge.realmSet$start(start);
                realm.copyToRealmOrUpdate(batteryCharge);
            }
        });
    }

    /**
     * Synchronous, so the new time and level are committed on return; the setters run inside the
     * transaction, and the record keeps its id so it is written over rather than duplicated.
     */
    public void updateBatteryCharge(final BatteryCharge batteryCharge, final int level, final long currentTime) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                batteryCharge.realmSet$time(currentTime);
                batteryCharge.realmSet$level(level);
                realm.copyToRealmOrUpdate(batteryCharge);
            }
        });
    }

    /**
     * Synchronous counterpart for drain records, changing only time and level.
     */
    public void updateBatteryDrain(final BatteryDrain batteryDrain, final int level, final long currentTime) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                batteryDrain.realmSet$time(currentTime);
                batteryDrain.realmSet$level(level);
                realm.copyToRealmOrUpdate(batteryDrain);
            }
        });
    }
}
