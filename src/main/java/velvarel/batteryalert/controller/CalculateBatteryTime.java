/*
 * Turns battery level changes into estimates of the time until empty and the time until full. Each
 * entry point loads a stored JSON record of the previous reading (time, level and running totals)
 * and compares it with the level passed in. It acts only when the level has moved. It then saves
 * the new totals, logs a per-level sample to the Realm store, broadcasts the estimate and stores
 * it in preferences. Finally it copies the estimate into the NotificationCenter battery
 * information and refreshes the notification unless turned off. getInstance must be called first,
 * since it sets the shared context both methods use.
 */
package velvarel.batteryalert.controller;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

import velvarel.batteryalert.model.BatteryChargingLeft;
import velvarel.batteryalert.model.BatteryTimeLeft;
import velvarel.batteryalert.realmdb.RealmDBController;

public final class CalculateBatteryTime {

    private static CalculateBatteryTime calculateBatteryTime;
    /**
     * Static and overwritten by every getInstance call, so both calculations use the context
     * passed most recently.
     */
    private static Context mContext;

    /**
     * Creates the single instance on first use; the context is replaced on each call even when the
     * instance already exists.
     */
    public static CalculateBatteryTime getInstance(Context context) {
        if (calculateBatteryTime == null) {
            calculateBatteryTime = new CalculateBatteryTime();
        }
        mContext = context;
        return calculateBatteryTime;
    }

    private CalculateBatteryTime() {
    }

    /**
     * Updates the drain estimate: the average time per lost level over the session, times the
     * current level. For example, 600000 ms over 2 lost levels at level 78 gives 300000 * 78 =
     * 23400000 ms, about 6.5 hours. A missing key in the stored record throws JSONException, which
     * the outer catch logs, so nothing is saved or broadcast.
     */
    public void calculateTimeLeft(int status, int currentLevel) {
        try {
            JSONObject objectBatteryLeft = BatteryTimeLeft.getObjectBatteryLeft(mContext);


            long currentTime = System.currentTimeMillis();
            long oldTime = objectBatteryLeft.getLong("OLD_TIME");
            long totalTimePassed = objectBatteryLeft.getLong("TOTAL_TIME_PASSED");
            objectBatteryLeft.getLong("TIME_LOST_ON_LEVEL");

            int oldLevel = objectBatteryLeft.getInt("OLD_LEVEL");
            int totalLevelHaveLost = objectBatteryLeft.getInt("TOTAL_LEVEL_HAVE_LOST");

            // An unchanged level ends the call with nothing saved, so the stored OLD_TIME stays
            // and the next change is timed from the earlier reading.
            if (currentLevel != oldLevel) {

                long totalTimePassedOnLevel = currentTime - oldTime;
                int lostLevel = 1;

                DebugLog.logd("currentLevel: " + currentLevel + " --- oldLevel: " + oldLevel);

                // A rise does not add to totalLevelHaveLost; lostLevel stays 1 and only the time
                // total grows.
                if (currentLevel > oldLevel) {
                    int levels = currentLevel - oldLevel;
                    // With a stored level of 0 the measured gap is kept; otherwise each gained
                    // level counts as 3 minutes while charging or 5 minutes otherwise, e.g. 2
                    // levels while charging add 360000 ms.
                    if (oldLevel != 0) {
                        // Level went up: assume a fixed time per level instead of the measured one
                        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                            totalTimePassedOnLevel = 180000 * levels;
                        } else {
                            totalTimePassedOnLevel = 300000 * levels;
                        }
                    }
                } else {
                    lostLevel = oldLevel - currentLevel;
                    DebugLog.logd("lostLevel: " + lostLevel);
                    totalLevelHaveLost += lostLevel;

                    // OPTIMIZE_EXTENDED_TIME shrinks faster the quicker a level was lost: 2
                    // minutes off for a gap over 5 minutes, 4 off for over 2 minutes, 8 off for 1
                    // minute or less, and no change for a gap between 1 and 2 minutes.
                    long standByExtendedTime = SharedPreference.getLong(mContext, "OPTIMIZE_EXTENDED_TIME", 0L);

                    if (totalTimePassedOnLevel > 300000L) {
                        standByExtendedTime -= 2 * (60 * 1000);
                    } else if (totalTimePassedOnLevel > 120000L) {
                        standByExtendedTime -= 4 * (60 * 1000);
                    } else if (totalTimePassedOnLevel <= 60000L) {
                        standByExtendedTime -= 8 * (60 * 1000);
                    }

                    // Clamps at zero so the stored value never goes negative, e.g. 3 minutes minus
                    // 4 stores 0.
                    if (standByExtendedTime > 0) {
                        SharedPreference.setLong(mContext, "OPTIMIZE_EXTENDED_TIME", standByExtendedTime);
                    } else {
                        SharedPreference.setLong(mContext, "OPTIMIZE_EXTENDED_TIME", 0L);
                    }
                }

                totalTimePassed += totalTimePassedOnLevel;

                // The stored speed is kept until more than 2 levels have been lost in total, so
                // the first readings do not set a rate.
                double lostLevelSpeed = objectBatteryLeft.getDouble("LOST_LEVEL_SPEED");
                if (totalLevelHaveLost > 2) {
                    try {
                        // Whole seconds from long division, then levels per hour: 3 levels over
                        // 900 s gives 3 / 900 * 3600 = 12.
                        double lostSecondsPassed = totalTimePassed / 1000;
                        lostLevelSpeed = (totalLevelHaveLost / lostSecondsPassed) * 3600;
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
                // Zero lost levels, as on a rise before any drop, would divide by zero below, so
                // that case only logs and saves nothing.
                if (totalLevelHaveLost != 0) {
                    long timeLeft = ((totalTimePassed / totalLevelHaveLost) * (currentLevel));


                    DebugLog.loge("---------calculateTimeLeft--------");
                    DebugLog.logd("currentLevel: " + currentLevel + " --- oldLevel: " + oldLevel);
                    DebugLog.logd("totalLevelHaveLost: " + totalLevelHaveLost);
                    DebugLog.logd("totalTimePassed: " + totalTimePassed);
                    // Passes this reading's level and time, with the updated totals and speed, to
                    // the stored record.
                    BatteryTimeLeft.saveData(mContext, totalTimePassedOnLevel, totalLevelHaveLost, totalTimePassed, lostLevelSpeed, currentLevel, currentTime);
                    // Only drain readings are logged to Realm; charging or full readings skip it.
                    if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
                        // Speed for this step alone in levels per hour, e.g. 1 level in 120 s
                        // gives 30; a rise forces it to 0.
                        double lostSecondsPassed = totalTimePassedOnLevel / 1000;
                        double speed = (lostLevel / lostSecondsPassed) * 3600;

                        if (currentLevel > oldLevel) {
                            speed = 0;
                        }

                        RealmDBController.getInstance(mContext).insertBatteryDrain("TIME_LEFT_INFORMATION"
                                , speed
                                , totalTimePassedOnLevel
                                , currentTime
                                , currentLevel
                                , false);
                    }
                    // Listeners get the estimate in milliseconds under TIME_LEFT; the same action
                    // carries the charging extras from calculateChargingLeft.
                    Intent i = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
                    i.putExtra("TIME_LEFT", timeLeft);
                    mContext.sendBroadcast(i);

                    SharedPreference.setLong(mContext, "TIME_LEFT", timeLeft);
                    // The notification fields are filled before showNotificationBatteryInformation
                    // runs; it is shown unless SHOW_BATTERY_STATUS_NOTIFICATION is false, which
                    // defaults to true.
                    NotificationCenter.getInstance(mContext).getBatteryInformation().timeRemaining = timeLeft;
                    NotificationCenter.getInstance(mContext).getBatteryInformation().status = status;
                    NotificationCenter.getInstance(mContext).getBatteryInformation().level = currentLevel;
                    boolean isShowBatteryStatus = SharedPreference.getBoolean(mContext, "SHOW_BATTERY_STATUS_NOTIFICATION", true);
                    if (isShowBatteryStatus)
                        NotificationCenter.getInstance(mContext).showNotificationBatteryInformation();
                } else {
                    DebugLog.loge("RETURN WHEN totalLevelHaveLost == 0");
                }
            } else {
                DebugLog.loge("RETURN WHEN currentLevel == oldLevel : " + currentLevel);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    /**
     * Updates the charge estimate, only while status is charging. Each plug type keeps the
     * duration of its last one-level gain. The estimate averages the current gap plus that stored
     * duration over chargedLevel + 1 levels and multiplies by the levels still to 100.
     */
    public void calculateChargingLeft(int status, int pluggedType, int currentLevel) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING
                && status != BatteryManager.BATTERY_STATUS_FULL) {
            try {

                NumberFormat formatter = new DecimalFormat("#0.0");
                JSONObject objectChargingLeft = BatteryChargingLeft.getObjectChargingLeft(mContext);

                long currentTime = System.currentTimeMillis();
                long oldTime = objectChargingLeft.getLong("OLD_TIME");
                long timeChargeUSB = objectChargingLeft.getLong("TIME_CHARGE_USB");
                long timeChargeAC = objectChargingLeft.getLong("TIME_CHARGE_AC");
                long timeChargeWifi = objectChargingLeft.getLong("TIME_CHARGE_WIFI");
                int totalLevelHaveCharged = objectChargingLeft.getInt("TOTAL_LEVEL_HAVE_CHARGED");
                int oldLevel = objectChargingLeft.getInt("OLD_LEVEL");
                objectChargingLeft.getDouble("CHARGING_SPEED");

                if (currentLevel != oldLevel) {

                    long totalTimePassedOnLevel = currentTime - oldTime;
                    int chargedLevel = currentLevel - oldLevel;

                    totalLevelHaveCharged += chargedLevel;


                    // The base sum uses the AC duration; the branches below swap in the USB or
                    // wireless duration, and a plug type outside these three keeps the AC sum
                    // without updating any stored duration.
                    long totalTimePassedInTwoLevel = totalTimePassedOnLevel + timeChargeAC;

                    // A stored duration is replaced only when the level rose, so a drop keeps the
                    // previous value.
                    if (pluggedType == BatteryManager.BATTERY_PLUGGED_USB) {
                        totalTimePassedInTwoLevel = totalTimePassedOnLevel + timeChargeUSB;
                        if (currentLevel > oldLevel)
                            timeChargeUSB = totalTimePassedOnLevel;
                    } else if (pluggedType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        totalTimePassedInTwoLevel = totalTimePassedOnLevel + timeChargeWifi;
                        if (currentLevel > oldLevel)
                            timeChargeWifi = totalTimePassedOnLevel;
                    } else if (pluggedType == BatteryManager.BATTERY_PLUGGED_AC) {
                        if (currentLevel > oldLevel)
                            timeChargeAC = totalTimePassedOnLevel;
                    }

                    // On a drop each lost level adds the stored AC duration and the divisor
                    // becomes 1. On AC, a 1-level drop after 60000 ms with 150000 ms stored gives
                    // 60000 + 150000 + 150000 = 360000 ms per level.
                    if (chargedLevel < 0) {
                        totalTimePassedInTwoLevel += (Math.abs(chargedLevel)) * timeChargeAC;
                    }
                    // Worked case on USB: 50 to 51 after 120000 ms with 100000 ms stored gives
                    // (120000 + 100000) / 2 = 110000 ms per level, and 49 * 110000 = 5390000 ms,
                    // about 90 minutes, left.
                    long timeChargeOnLevel = totalTimePassedInTwoLevel / ((chargedLevel < 0) ? 1 : (chargedLevel + 1));
                    DebugLog.loge("levelCharged " + chargedLevel);
                    long timeChargeLeft = (100 - currentLevel) * timeChargeOnLevel;

                    double chargedSecondsPassed = totalTimePassedInTwoLevel / 1000;
                    // Levels per hour over the combined span. The numerator is chargedLevel only
                    // after more than one level has been charged and the level rose, else 1. The
                    // example above gives 1 / 220 * 3600, about 16.4, stored as text through the
                    // #0.0 format.
                    double speed = (((totalLevelHaveCharged > 1 && currentLevel > oldLevel) ? chargedLevel : 1) / chargedSecondsPassed) * 3600;

                    try {
                        SharedPreference.set(mContext, "CHARGING_SPEED", formatter.format(speed));
                    } catch (Exception e) {

                    }

                    DebugLog.loge("---------calculateChargingLeft--------");
                    DebugLog.logd("currentLevel: " + currentLevel + " --- oldLevel: " + oldLevel);
                    BatteryChargingLeft.saveData(mContext, timeChargeUSB, timeChargeAC, timeChargeWifi, totalLevelHaveCharged, speed, currentLevel, currentTime);

                    // This per-step speed is what Realm records; on a drop the stored USB duration
                    // is added to the gap, and the negative chargedLevel makes the speed negative
                    // unless the session total is zero or below.
                    double secondsPassed = totalTimePassedOnLevel / 1000;

                    if (currentLevel < oldLevel) {
                        secondsPassed += (timeChargeUSB / 1000);
                    }

                    double speedOnLevel = ((chargedLevel / secondsPassed) * 3600);

                    // A session that has gained nothing overall records speed 0 and restarts the
                    // charging session at the current level and time, after saveData has already
                    // run.
                    if (totalLevelHaveCharged <= 0) {
                        speedOnLevel = 0;
                        BatteryChargingLeft.refreshNewSession(mContext, currentLevel, System.currentTimeMillis());
                    }

                    RealmDBController.getInstance(mContext).insertBatteryCharging("TIME_CHARGING_LEFT_INFORMATION"
                            , speedOnLevel
                            , timeChargeOnLevel
                            , pluggedType
                            , currentTime
                            , currentLevel
                            , false);

                    // Broadcast and saved as a non-negative count of milliseconds.
                    timeChargeLeft = Math.abs(timeChargeLeft);

                    Bundle bundle = new Bundle();
                    bundle.putLong("TIME_CHARGE_LEFT", timeChargeLeft);
                    bundle.putDouble("CHARGING_SPEED", speed);

                    // Shares the action used by calculateTimeLeft but carries TIME_CHARGE_LEFT and
                    // CHARGING_SPEED instead of TIME_LEFT.
                    Intent i = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
                    i.putExtras(bundle);
                    mContext.sendBroadcast(i);

                    SharedPreference.setLong(mContext, "TIME_CHARGE_LEFT", timeChargeLeft);
                    NotificationCenter.getInstance(mContext).getBatteryInformation().timeChargeRemaining = timeChargeLeft;
                    NotificationCenter.getInstance(mContext).getBatteryInformation().status = status;
                    NotificationCenter.getInstance(mContext).getBatteryInformation().level = currentLevel;
                    // Unlike the drain path, this one also records the plug type for the
                    // notification.
                    NotificationCenter.getInstance(mContext).getBatteryInformation().plugged = pluggedType;
                    boolean isShowBatteryStatus = SharedPreference.getBoolean(mContext, "SHOW_BATTERY_STATUS_NOTIFICATION", true);
                    if (isShowBatteryStatus)
                        NotificationCenter.getInstance(mContext).showNotificationBatteryInformation();

                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

}
