/*
 * On any broadcast it receives, the receiver reads the current battery level as a percentage and
 * stores it in shared preferences under "EXTRA_LEVEL". It then seeds BatteryTimeLeft and
 * BatteryChargingLeft with that level and the current time, and starts BatteryStatusService and
 * NotificationService. Each step catches and logs its own exceptions, so a failed reading does not
 * stop the services from starting.
 */
package velvarel.batteryalert.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import velvarel.batteryalert.model.BatteryChargingLeft;
import velvarel.batteryalert.model.BatteryTimeLeft;
import velvarel.batteryalert.service.BatteryStatusService;
import velvarel.batteryalert.service.NotificationService;

public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver checking...");


        refreshObjectCalculateTimeRemaining(context);

        // Both starts share one try block, so if the first throws, the second is skipped.
        try {
            context.startService(new Intent(context.getApplicationContext(), BatteryStatusService.class));
            context.startService(new Intent(context.getApplicationContext(), NotificationService.class));

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    private void refreshObjectCalculateTimeRemaining(Context mContext) {
        try {//init void check battery change
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the current sticky battery intent without registering
            // anything; if that is null, the next line throws and the catch logs it.
            Intent intent = mContext.registerReceiver(null, intentFilter);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            long currentTime = System.currentTimeMillis();

            // Converts the reading to a percentage, e.g. level 45 on scale 50 gives 45*100/50 =
            // 90. Integer division truncates, and a scale of 0 throws ArithmeticException.
            level = level * 100 / scale;
            SharedPreference.setInt(mContext, "EXTRA_LEVEL", level);

            // Both models get the same level and timestamp, so they start from one common reading.
            BatteryTimeLeft.saveData(mContext, level, currentTime);
            BatteryChargingLeft.saveData(mContext, level, currentTime);

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
