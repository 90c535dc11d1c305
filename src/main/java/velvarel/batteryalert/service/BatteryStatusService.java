/*
 * Runs a background service that listens for battery-changed broadcasts through a
 * BatteryChangedReceiver, stores the current battery percent, status and plug type in shared
 * preferences, and shows the battery and options notifications when their settings allow. A
 * Handler task reschedules itself to poll screen brightness and auto-brightness mode every five
 * seconds, and sends a change broadcast when either differs from the last seen value. The
 * isDestroy flag, set in onDestroy, ends that polling loop. onDestroy also unregisters the battery
 * receiver and posts a restart of the same service one second later.
 */
package velvarel.batteryalert.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.receiver.BatteryChangedReceiver;
import velvarel.batteryalert.utils.Utils;

/**
 * Registers the battery receiver and shows the battery information notification.
 * Also polls the screen brightness and broadcasts when it changes, so the notification can be updated.
 * Restarts itself shortly after being destroyed.
 */
public class BatteryStatusService extends Service {

    /**
     * Set only in onDestroy; the polling task checks it before doing anything, so the loop ends
     * instead of rescheduling once the service is gone.
     */
    private boolean isDestroy = false;
    /**
     * Last brightness seen by the poll; starting at 0 means the first poll broadcasts unless the
     * brightness reads as 0.
     */
    private int oldBrightness = 0;
    /**
     * Last auto-brightness mode seen; starting false means the first poll broadcasts if auto mode
     * is already on.
     */
    private boolean autoBrightness = false;
    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver batteryReceiver = null;

    public BatteryStatusService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("onCreate");
        // A registration failure is only logged, so notification setup and brightness polling
        // still start.
        try {
            batteryReceiver = new BatteryChangedReceiver();
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        checkAndShowNotification(); // Store the current battery state and show the enabled notifications
        // Starts the first five-second poll; each run schedules the next one.
        checkBrightness();
    }

    /**
     * Checks brightness every 5 seconds and broadcasts when the level or auto mode changed.
     */
    private void checkBrightness() {

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // when called from onCreate, so every poll runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroy) {
                    // Brightness is read once to compare and again to store; e.g. old 0 and
                    // current 128 stores 128 and sends one broadcast.
                    if (oldBrightness != Utils.getCurrentBrightness(getApplicationContext())) {
                        oldBrightness = Utils.getCurrentBrightness(getApplicationContext());
                        Intent intent = new Intent("BROADCAST_RECEIVER_BRIGHTNESS_CHANGE");
                        sendBroadcast(intent);
                    }

                    // Checked independently of the level, so a tick where both level and mode
                    // changed sends two broadcasts.
                    if (autoBrightness != Utils.isAutoBrightnessMode(getApplicationContext())) {
                        autoBrightness = Utils.isAutoBrightnessMode(getApplicationContext());
                        Intent intent = new Intent("BROADCAST_RECEIVER_BRIGHTNESS_CHANGE");
                        sendBroadcast(intent);
                    }

                    // Rescheduling only inside the isDestroy guard is what stops the loop after
                    // onDestroy.
                    checkBrightness();
                }
            }
        }, 5000);
    }

    /**
     * Reads the sticky battery intent, saves level, status and plug type, then shows the enabled notifications.
     */
    private void checkAndShowNotification() {

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without subscribing, giving the current state at once.
        Intent batteryStatus = getApplicationContext().registerReceiver(null, intentFilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int maxLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        // Integer percent, truncated: level 57 of scale 100 gives 57; level 150 of scale 255 gives
        // 15000 / 255 = 58.
        int percent = level * 100 / maxLevel;

        // Written before either notification is shown; EXTRA_LEVEL holds the computed percent, not
        // the raw level.
        SharedPreference.setInt(getApplicationContext(), "EXTRA_PLUGGED", plugged);
        SharedPreference.setInt(getApplicationContext(), "EXTRA_INTEGER_STATUS", status);
        SharedPreference.setInt(getApplicationContext(), "EXTRA_LEVEL", percent);

        // The battery notification defaults to shown when the setting was never stored, while the
        // options notification below defaults to hidden.
        if (SharedPreference.getBoolean(getApplicationContext(), "SHOW_BATTERY_STATUS_NOTIFICATION", true)) {
            NotificationCenter.getInstance(getApplicationContext()).showNotificationBatteryInformation();
        }

        if (SharedPreference.getBoolean(getApplicationContext(), "SHOW_OPTIONS_STATUS_NOTIFICATION", false)) {
            NotificationCenter.getInstance(getApplicationContext()).showNotificationOptions();
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("onDestroy");

        // Set first so a poll already queued on the handler stops rather than rescheduling.
        isDestroy = true;

        try {
            // Unregistering a receiver that was never registered throws, which happens if
            // registration in onCreate failed, so this is caught and logged.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        // Posts a restart one second after destruction using the application context; a failing
        // startService is only logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startService(new Intent(getApplicationContext(), BatteryStatusService.class));
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }, 1000);

        super.onDestroy();
    }
}
