/*
 * Handles battery-changed broadcasts: converts the level to a percentage, stores every value in
 * shared preferences, relays them in a "BROADCAST_RECEIVER_BATTERY_CHANGE" broadcast and copies
 * them into NotificationCenter's battery state. Before that, checkStartOrEndCharging compares the
 * new status with the one saved under "status" on the previous broadcast to detect charging start
 * or end, records sessions through RealmDBController and recalculates estimates, then saves the
 * new status for the next comparison. checkAndShowDialogAlert raises low and full alerts, using
 * pending flags so the notification form fires once until re-armed. Any exception in onReceive is
 * logged and the remaining steps are skipped.
 */
package velvarel.batteryalert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONObject;

import velvarel.batteryalert.controller.CalculateBatteryTime;
import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.model.BatteryChargingLeft;
import velvarel.batteryalert.model.BatteryTimeLeft;
import velvarel.batteryalert.realmdb.BatteryCharge;
import velvarel.batteryalert.realmdb.BatteryDrain;
import velvarel.batteryalert.realmdb.RealmDBController;
import velvarel.batteryalert.utils.Constants;
import velvarel.batteryalert.utils.DialogUtils;
import velvarel.batteryalert.utils.Utils;

public class BatteryChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Missing level or scale default to -1.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Android reports tenths of a degree Celsius and millivolts, so 315 becomes 31.5 and
            // 4200 becomes 4.2.
            float temperature = (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;//so thap phan
            float voltage = (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000;//so thap phan

            //status
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            // Integer division: level 45 of scale 50 gives 90. A scale of 0 throws
            // ArithmeticException, which the outer catch logs, skipping everything below.
            int batteryLevel = level * 100 / scale;

            SharedPreference.setInt(context, "EXTRA_LEVEL", batteryLevel);
            // Must run before status is stored below, because the start and end checks read the
            // previous value under "status".
            checkStartOrEndCharging(context, status,plugged, batteryLevel);

            Bundle bundle = new Bundle();
            bundle.putFloat("EXTRA_TEMPERATURE", temperature);
            bundle.putFloat("EXTRA_VOLTAGE", voltage);
            bundle.putInt("EXTRA_LEVEL", batteryLevel);
            bundle.putInt("EXTRA_STATUS", status);
            bundle.putInt("EXTRA_HEALTH", health);
            bundle.putInt("EXTRA_PLUGGED", plugged);
            Intent intentBroadcast = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
            intentBroadcast.putExtras(bundle);
            // A failed relay is logged here so the preference writes still happen.
            try {
                context.sendBroadcast(intentBroadcast);
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            SharedPreference.setFloat(context, "EXTRA_TEMPERATURE", temperature);
            SharedPreference.setFloat(context, "EXTRA_VOLTAGE", voltage);

            // Status and plug type are each stored under two keys, so readers of either key get
            // the same value.
            SharedPreference.setInt(context, "EXTRA_INTEGER_STATUS", status);
            SharedPreference.setInt(context, "EXTRA_INTEGER_PLUGGED", plugged);
            SharedPreference.setInt(context, "EXTRA_STATUS", status);
            SharedPreference.setInt(context, "EXTRA_HEALTH", health);
            SharedPreference.setInt(context, "EXTRA_PLUGGED", plugged);
            SharedPreference.set(context, "EXTRA_TECHNOLOGY", technology);

            // A FULL status always clears the charging flag and sends a separate broadcast that
            // carries only CHARGING=false.
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                SharedPreference.setBoolean(context, "CHARGING", false);
                Bundle chargingBundle = new Bundle();
                chargingBundle.putBoolean("CHARGING", false);
                intentBroadcast = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
                intentBroadcast.putExtras(chargingBundle);
                // Not guarded locally; an exception here skips the alerts and notification update
                // below.
                context.sendBroadcast(intentBroadcast);
            }
            checkAndShowDialogAlert(context, batteryLevel, status);

            NotificationCenter.getInstance(context).getBatteryInformation().status = status;
            NotificationCenter.getInstance(context).getBatteryInformation().level = batteryLevel;
            NotificationCenter.getInstance(context).getBatteryInformation().plugged = plugged;
            NotificationCenter.getInstance(context).getBatteryInformation().temperature = temperature;

            // The status notification is shown by default unless the preference was set to false.
            if (SharedPreference.getBoolean(context, "SHOW_BATTERY_STATUS_NOTIFICATION", true)) {
                NotificationCenter.getInstance(context).showNotificationBatteryInformation();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    private void checkStartOrEndCharging(Context context, int status, int plugged, int level) {
        isStartCharging(context, status, plugged, level);
        isEndCharging(context, status, level);
        SharedPreference.setInt(context, "status", status);
        CalculateBatteryTime.getInstance(context).calculateChargingLeft(status, plugged, level);
        CalculateBatteryTime.getInstance(context).calculateTimeLeft(status, level);

        // Re-arms the full alert once the level is at least 2 below the threshold: with a
        // threshold of 90, level 88 re-arms it and level 89 does not.
        if (SharedPreference.getInt(context, "BATTERY_FULL_LEVEL", Constants.DEFAULT_FULL_LEVEL) - level >= 2) {
            SharedPreference.setBoolean(context, "PREF_PENDING_ALERT_BATTERY_FULL", false);
        }
    }

    /**
     * Starts a session only on a move from a non-charging, non-full status to CHARGING. With no
     * saved status the default NOT_CHARGING is used, so a first broadcast that is already charging
     * counts as a start.
     */
    private boolean isStartCharging(Context context, int status, int plugged, int level) {
        boolean startCharging = false;
        int oldStatus = SharedPreference.getInt(context, "status", BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        if (oldStatus != BatteryManager.BATTERY_STATUS_CHARGING
                && oldStatus != BatteryManager.BATTERY_STATUS_FULL) {
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                DebugLog.loge("Start Charging");
                startCharging = true;
                SharedPreference.setBoolean(context, "CHARGING", true);
                // Re-arms the low-battery alert for the next discharge.
                SharedPreference.setBoolean(context, "PREF_PENDING_ALERT_BATTERY_LOW", false);

                try {
                    BatteryChargingLeft.refreshNewSession(context, level, System.currentTimeMillis());
                    final JSONObject object = BatteryChargingLeft.getObjectChargingLeft(context);
                    // Remaining time is the missing percentage times the per-level time for this
                    // plug type: level 40 with 60000 per level gives 60 × 60000 = 3,600,000. The
                    // int product is widened to long.
                    final long timeRemaining = (100 - level) * Utils.getTimeChargeByType(plugged, object);
                    NumberFormat formatter = new DecimalFormat("#0.0");

                    Bundle bundle = new Bundle();
                    bundle.putLong("TIME_CHARGE_LEFT", timeRemaining);
                    bundle.putDouble("CHARGING_SPEED", object.getDouble("CHARGING_SPEED"));
                    Intent intentBroadcast = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
                    intentBroadcast.putExtras(bundle);
                    context.sendBroadcast(intentBroadcast);
                    SharedPreference.setLong(context, "TIME_CHARGE_LEFT", timeRemaining);
                    NotificationCenter.getInstance(context).getBatteryInformation().timeChargeRemaining = timeRemaining;
                    SharedPreference.set(context, "CHARGING_SPEED", formatter.format(object.getDouble("CHARGING_SPEED")));

                    long currentTime = System.currentTimeMillis();
                    long timeChargeOnLevel = Utils.getTimeChargeByType(plugged, object);

                    // A start record written in the last five minutes is updated instead of
                    // inserting another, so quick replugging keeps one record.
                    BatteryCharge batteryCharge = RealmDBController.getInstance(context).findNearestBatteryCharge(true);
                    if (batteryCharge != null) {
                        RealmDBController.getInstance(context).updateBatteryCharge(batteryCharge, level, currentTime);
                    } else {
                        RealmDBController.getInstance(context).insertBatteryCharging("TIME_CHARGING_LEFT_INFORMATION", object.getDouble("CHARGING_SPEED"), timeChargeOnLevel, plugged, currentTime, level, true);
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // This CHARGING=true broadcast is sent even when the estimate block above failed.
                final Bundle bundle = new Bundle();
                bundle.putBoolean("CHARGING", true);
                final Intent intentBroadcast = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
                intentBroadcast.putExtras(bundle);
                context.sendBroadcast(intentBroadcast);
            }
        }
        return startCharging;
    }

    /**
     * Ends a session when the old status was CHARGING or FULL and the new one is neither; the
     * return value says whether that happened.
     */
    private boolean isEndCharging(Context context, int status, int level) {
        int oldStatus = SharedPreference.getInt(context, "status", BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        if (oldStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || oldStatus == BatteryManager.BATTERY_STATUS_FULL) {
            long currentTime = System.currentTimeMillis();
            // A CHARGING to FULL step also inserts a charge record with zero speed, time and plug
            // at the current level.
            if (oldStatus == BatteryManager.BATTERY_STATUS_CHARGING
                    && status == BatteryManager.BATTERY_STATUS_FULL) {
                RealmDBController.getInstance(context).insertBatteryCharging("TIME_CHARGING_LEFT_INFORMATION", 0, 0, 0, currentTime, level, true);
            }
            if (status != BatteryManager.BATTERY_STATUS_CHARGING
                    && status != BatteryManager.BATTERY_STATUS_FULL) {
                DebugLog.loge("End Charging");
                SharedPreference.setBoolean(context, "CHARGING", false);
                try {
                    BatteryTimeLeft.refreshNewSession(context, level, System.currentTimeMillis());
                    // As with charging, a start drain record from the last five minutes is updated
                    // rather than duplicated.
                    BatteryDrain batteryDrain = RealmDBController.getInstance(context).findNearestBatteryDrain(true);
                    if (batteryDrain != null) {
                        RealmDBController.getInstance(context).updateBatteryDrain(batteryDrain, level, currentTime);
                    } else {
                        // Otherwise the new drain record takes its speed and per-level time from
                        // the freshly reset BatteryTimeLeft session.
                        JSONObject object = BatteryTimeLeft.getObjectBatteryLeft(context);
                        RealmDBController.getInstance(context).insertBatteryDrain("TIME_LEFT_INFORMATION", object.getDouble("LOST_LEVEL_SPEED"), object.getLong("TIME_LOST_ON_LEVEL"), currentTime, level, true);
                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("CHARGING", false);
                Intent intentBroadcast = new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE");
                intentBroadcast.putExtras(bundle);
                context.sendBroadcast(intentBroadcast);
                return true;
            }
        }
        return false;
    }

    /**
     * The low alert needs the level at or below the threshold and a status other than CHARGING, so
     * FULL or discharging both qualify. Within this method only the notification branch sets the
     * pending flag that stops repeats.
     */
    private void checkAndShowDialogAlert(Context context, int level, int status) {
        if (SharedPreference.getBoolean(context, "SHOW_ALERT_BATTERY_LOW", true)) {
            int levelAlertBatteryLow = SharedPreference.getInt(context, "BATTERY_LOW_LEVEL", Constants.DEFAULT_LOW_LEVEL);
            if (level <= levelAlertBatteryLow && status != BatteryManager.BATTERY_STATUS_CHARGING) {

                if (!SharedPreference.getBoolean(context, "PREF_PENDING_ALERT_BATTERY_LOW", false)) {
                    if (SharedPreference.getBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_LOW", true)) {
                        DialogUtils.showDialogBatteryLow(context, false);
                    } else {
                        NotificationCenter.getInstance(context).showNotificationBatteryLow();
                        SharedPreference.setBoolean(context, "PREF_PENDING_ALERT_BATTERY_LOW", true);
                    }
                }
                // At 2% or below the pending flag is cleared and the dialog is shown on every
                // broadcast.
                if (level <= 2) {
                    SharedPreference.setBoolean(context, "PREF_PENDING_ALERT_BATTERY_LOW", false);
                    DialogUtils.showDialogBatteryLow(context, false);
                }
            }
        }

        if (SharedPreference.getBoolean(context, "SHOW_ALERT_BATTERY_FULL", true)) {
            int levelAlertBatteryFull = SharedPreference.getInt(context, "BATTERY_FULL_LEVEL", Constants.DEFAULT_FULL_LEVEL);
            // The level must equal the threshold exactly while charging, or be 100 with status
            // FULL when the threshold is 100. With a threshold of 90, a broadcast at 91 does not
            // alert.
            if (level == levelAlertBatteryFull
                    && (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || (levelAlertBatteryFull == 100 && status == BatteryManager.BATTERY_STATUS_FULL))
                    && !SharedPreference.getBoolean(context, "PREF_PENDING_ALERT_BATTERY_FULL", false)) {

                if (SharedPreference.getBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_FULL", true)) {
                    DialogUtils.showDialogBatteryFull(context, false);
                } else {
                    NotificationCenter.getInstance(context).showNotificationBatteryFull();
                    // Stays set until checkStartOrEndCharging sees the level fall 2 below the
                    // threshold.
                    SharedPreference.setBoolean(context, "PREF_PENDING_ALERT_BATTERY_FULL", true);
                }

            }
        }
    }

}
