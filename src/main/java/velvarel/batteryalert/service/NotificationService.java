/*
 * Runs a background service that listens for wifi, connectivity, bluetooth, airplane mode, ringer
 * mode and location provider changes plus a brightness-change broadcast, and redraws the options
 * notification whenever one of them fires. onStartCommand receives the notification's action
 * intents: wifi, bluetooth and airplane mode are switched through ChangeStateOptions, the ringer
 * mode is cycled here, and mobile data and brightness are handed to ChangeOptionsActivity.
 * Receivers are registered on the application context in onCreate and unregistered from that same
 * context in onDestroy, so both calls must receive the same context. Ringer changes also store
 * sound and vibrate flags in shared preferences.
 */
package velvarel.batteryalert.service;

import static velvarel.batteryalert.utils.Constants.BROADCAST_RECEIVER_BRIGHTNESS_CHANGE;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import velvarel.batteryalert.activity.ChangeOptionsActivity;
import velvarel.batteryalert.controller.ChangeStateOptions;
import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.utils.Constants.ACTION;
import velvarel.batteryalert.utils.Utils;

/**
 * Handles the actions of the options notification (wifi, mobile data, bluetooth, airplane, ringer mode, brightness).
 * Also refreshes the options notification when any of these states change.
 */
public class NotificationService extends Service {

    /**
     * Each receiver is a field so the same instance can be unregistered later; each rechecks its
     * action even though its filter admits only that action, then redraws the options
     * notification.
     */
    BroadcastReceiver receiverWifi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wifi state broadcasts also arrive for the enabling and disabling steps, so one
            // toggle can redraw the notification more than once.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };

    BroadcastReceiver receiverNetworkConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts are the only trigger here that follows mobile data changes,
            // which have no receiver of their own.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };

    BroadcastReceiver receiverBluetooth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bluetooth state broadcasts include the turning-on and turning-off steps, so one
            // toggle can redraw several times.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };

    BroadcastReceiver receiverAirplaneMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };

    BroadcastReceiver receiverBrightness = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matched ignoring case, unlike the other receivers.
            if (intent.getAction().equalsIgnoreCase(BROADCAST_RECEIVER_BRIGHTNESS_CHANGE)) {
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };

    BroadcastReceiver receiverGPS = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Raw action string for location provider changes, used to follow the GPS state.
            if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };
    BroadcastReceiver receiverRingerMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // Also fires after changeRingerMode sets a new mode, which is how the notification
                // shows the mode just chosen.
                NotificationCenter.getInstance(context).showNotificationOptions();
            }
        }
    };

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("onCreate");

        // Registers on the application context rather than on the service, so onDestroy must
        // unregister from the application context too.
        registerReceiver(getApplicationContext());

        // The options notification is shown at start only when its setting is on; it defaults to
        // off.
        if (SharedPreference.getBoolean(getApplicationContext(), "SHOW_OPTIONS_STATUS_NOTIFICATION", false)) {
            NotificationCenter.getInstance(getApplicationContext()).showNotificationOptions();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Any exception raised while handling the action is logged and the service keeps
            // running; an action matching no case does nothing.
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    // Wifi is switched to the opposite of its current state, read fresh on every
                    // tap.
                    case ACTION.NOTIFICATION_CHANGE_WIFI_ACTION:
                        ChangeStateOptions.getInstance().changeWifiState(getApplicationContext(),
                                !Utils.getWifiState(getApplicationContext()));

                        break;
                    case ACTION.NOTIFICATION_CHANGE_MOBILE_DATA_ACTION:
                        // Starting an activity from a service context requires
                        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK makes ChangeOptionsActivity start in
                        // a fresh task, which then acts on the action it was given.
                        getApplicationContext().startActivity(new Intent(getApplicationContext(), ChangeOptionsActivity.class).setAction(ACTION.NOTIFICATION_CHANGE_MOBILE_DATA_ACTION)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;
                    case ACTION.NOTIFICATION_CHANGE_BLUETOOTH_ACTION:
                        // The bluetooth state is read without a context and inverted, as for wifi.
                        ChangeStateOptions.getInstance().changeBluetoothState(getApplicationContext(), !Utils.getBluetoothState());
                        break;
                    case ACTION.NOTIFICATION_CHANGE_BRIGHTNESS_ACTION:
                        getApplicationContext().startActivity(new Intent(getApplicationContext(), ChangeOptionsActivity.class).setAction(ACTION.NOTIFICATION_CHANGE_BRIGHTNESS_ACTION)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;
                    case ACTION.NOTIFICATION_CHANGE_AIRPLANE_ACTION:
                        // No target state is passed here, unlike wifi and bluetooth.
                        ChangeStateOptions.getInstance().changeAirplaneState(getApplicationContext());
                        break;
                    case ACTION.NOTIFICATION_CHANGE_RINGER_MODE_ACTION:
                        changeRingerMode();
                        break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        // Returns the Service default start mode, leaving the restart policy to the platform
        // default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cycles the ringer mode: normal -> vibrate -> silent -> normal, and stores the sound/vibrate state.
     */
    private void changeRingerMode() {
        Context context = getApplicationContext();
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Each tap moves one step along the cycle; e.g. from vibrate it goes to silent and both
        // stored flags become false. Any other mode value matches no case and nothing changes.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                SharedPreference.setBoolean(context, "SOUND_STATE", false);
                SharedPreference.setBoolean(context, "VIBRATE_STATE", true);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                SharedPreference.setBoolean(context, "SOUND_STATE", false);
                SharedPreference.setBoolean(context, "VIBRATE_STATE", false);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // Returning to normal sets both stored flags true, so sound and vibrate are
                // recorded as on together.
                SharedPreference.setBoolean(context, "SOUND_STATE", true);
                SharedPreference.setBoolean(context, "VIBRATE_STATE", true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("onDestroy");
        // Calls this class's overload below, not Service.unregisterReceiver, with the same
        // application context used in onCreate.
        unregisterReceiver(getApplicationContext());
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound; binding returns null.
        return null;
    }

    /**
     * Registers the receivers that refresh the options notification.
     *
     * @param context context used to register the receivers
     */
    public void registerReceiver(Context context) {
        // All seven registrations share one try block, so if one throws, the ones after it are
        // skipped and the error is only logged.
        try {
            context.registerReceiver(receiverWifi, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            context.registerReceiver(receiverNetworkConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            context.registerReceiver(receiverBluetooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            context.registerReceiver(receiverAirplaneMode, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            context.registerReceiver(receiverBrightness, new IntentFilter(BROADCAST_RECEIVER_BRIGHTNESS_CHANGE));
            context.registerReceiver(receiverRingerMode, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
            context.registerReceiver(receiverGPS, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Unregisters the receivers registered in {@link #registerReceiver(Context)}.
     *
     * @param context context the receivers were registered with
     */
    public void unregisterReceiver(Context context) {
        // Unregistering a receiver that is not registered throws, and that ends this block, so
        // receivers listed after it stay as they are.
        try {
            context.unregisterReceiver(receiverWifi);
            context.unregisterReceiver(receiverNetworkConnection);
            context.unregisterReceiver(receiverBluetooth);
            context.unregisterReceiver(receiverAirplaneMode);
            context.unregisterReceiver(receiverBrightness);
            context.unregisterReceiver(receiverRingerMode);
            context.unregisterReceiver(receiverGPS);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
