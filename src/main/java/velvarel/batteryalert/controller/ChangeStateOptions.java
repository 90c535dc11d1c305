/*
 * Changes device settings on request: Wi-Fi, Bluetooth, airplane mode, ringer mode and screen
 * brightness. Where it does not make the change directly, it opens the matching system settings
 * screen. The instance holds no state. The vibrate and sound toggles share the VIBRATE_STATE and
 * SOUND_STATE preferences, and each reads the other's flag to pick the ringer mode, so both flags
 * must be kept current. Most toggles show a toast naming the new state.
 */
package velvarel.batteryalert.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;
import com.niw.utility.UtilLibs;

import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;
import java.util.List;

import velvarel.batteryalert.R;
import velvarel.batteryalert.utils.Utils;

public class ChangeStateOptions {

    private static ChangeStateOptions changeStateOptions;

    /**
     * Created on first call; the instance carries no state of its own.
     */
    public static ChangeStateOptions getInstance() {
        if (changeStateOptions == null) {
            changeStateOptions = new ChangeStateOptions();
        }
        return changeStateOptions;
    }

    /**
     * Opens the data roaming settings screen rather than changing anything; a failure to start it
     * is logged.
     */
    public void setMobileDataState(Context context) {
        try {
            Intent dataRoamingSettingIntent = new Intent(
                    Settings.ACTION_DATA_ROAMING_SETTINGS);
            context.startActivity(dataRoamingSettingIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void changeWifiState(Context context, boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enable);
        if (enable)
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_wifi));
        else
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_disable_wifi));
    }

    public void changeBluetoothState(Context context, boolean enable) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (enable) {
            mBluetoothAdapter.enable();
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_bluetooth));
        } else {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_disable_bluetooth));
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Takes one of three paths. Below KitKat it writes the System setting and broadcasts the
     * change. On KitKat and later with root it runs shell commands. Otherwise it opens the
     * airplane settings screen. The toast text is chosen from the state before the flip.
     */
    public void changeAirplaneState(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (Utils.getAirplaneState(context))
                UtilLibs.showToast(context, context.getString(R.string.lbl_msg_disable_airplane));
            else
                UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_airplane));

            // Reads the state again and writes the opposite, e.g. off becomes 1 with a broadcast
            // state of true.
            boolean enable = !Utils.getAirplaneState(context);
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", enable);
            context.sendBroadcast(intent);
        } else if (Utils.isRooted()) {
            if (Utils.getAirplaneState(context))
                UtilLibs.showToast(context, context.getString(R.string.lbl_msg_disable_airplane));
            else
                UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_airplane));

            // From KitKat on the setting can only be toggled with root
            final String command1 = "settings put global airplane_mode_on "
                    + String.valueOf(isFlightModeEnabled(context) ? 0 : 1);
            // Both commands read the same current state: with airplane mode off they are settings
            // put global airplane_mode_on 1 and a broadcast with --ez state true.
            final String command2 = "am broadcast -a " + Intent.ACTION_AIRPLANE_MODE_CHANGED + " --ez state "
                    + String.valueOf(!isFlightModeEnabled(context));

            DebugLog.loge(command1);
            DebugLog.loge(command2);
            final List<String> commands = new ArrayList<>();
            commands.add(command1);
            commands.add(command2);

            // Shell.SU.run waits for the root shell to finish, so it runs on a new thread and the
            // caller returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Shell.SU.run(commands);
                }
            }).start();
        } else {
            Intent airplaneModeSettingIntent = new Intent(
                    Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            // NEW_TASK lets the screen start from a non-Activity context; CLEAR_TASK clears that
            // task first.
            airplaneModeSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(airplaneModeSettingIntent);
        }
    }

    @SuppressLint("NewApi")
    private boolean isFlightModeEnabled(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        } else {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }
    }


    public void changeGPSState(Context context) {

        Intent callGPSSettingIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(callGPSSettingIntent);
    }

    /**
     * Enabling picks vibrate unless sound is on, in which case normal; disabling picks normal
     * unless SOUND_STATE is false, in which case silent. The defaults differ: an unset sound flag
     * counts as off when enabling and as on when disabling.
     */
    public void changeVibrateState(Context context, boolean enable) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (enable) {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_vibrate));
            SharedPreference.setBoolean(context, "VIBRATE_STATE", true);
            boolean soundState = SharedPreference.getBoolean(context, "SOUND_STATE", false);
            if (!soundState)
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            else
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_disable_vibrate));
            SharedPreference.setBoolean(context, "VIBRATE_STATE", false);
            boolean soundState = SharedPreference.getBoolean(context, "SOUND_STATE", true);
            if (soundState)
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            else
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    /**
     * Sound on always means normal mode; sound off gives vibrate if VIBRATE_STATE is set, else
     * silent.
     */
    public void changeSoundState(Context context, boolean enable) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (enable) {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_enable_sound));
            SharedPreference.setBoolean(context, "SOUND_STATE", true);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            UtilLibs.showToast(context, context.getString(R.string.lbl_msg_disable_sound));
            SharedPreference.setBoolean(context, "SOUND_STATE", false);
            boolean vibrateState = SharedPreference.getBoolean(context, "VIBRATE_STATE", false);
            if (!vibrateState)
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            else
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }


    /**
     * Needs an Activity context because of the cast. Turns automatic brightness off first so the
     * manual level holds. It writes the 0-255 system value and applies it to this window as a
     * fraction, e.g. 128 gives about 0.502.
     */
    public void changeBrightness(Context context, int brightness) {
        setAutoBrightness(context, false);
        ContentResolver cResolver = context.getContentResolver();
        Window window = ((Activity) context).getWindow();
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness / (float) 255;
        window.setAttributes(layoutParams);
    }

    public void setAutoBrightness(Context context, boolean auto) {
        if (auto) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

}
