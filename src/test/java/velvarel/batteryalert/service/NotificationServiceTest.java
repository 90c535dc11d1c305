/*
 * Exercises the options notification as a user would. Each button is clicked on the inflated
 * RemoteViews, and the service intent its PendingIntent starts is run through NotificationService.
 * Then the system broadcast for the changed state is sent so the notification redraws. Setup
 * stores a screen brightness, launches the app on a discharging battery, clears the activities it
 * started and switches the options notification on. Icons are read back as the drawable resource
 * each ImageView was created from, and the ringer test also checks that the parcelled size of the
 * views is unchanged after a full cycle.
 */
package velvarel.batteryalert.service;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.niw.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.ChangeOptionsActivity;
import velvarel.batteryalert.controller.NotificationCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void openHomeAndSwitchOnTheOptionsNotification() {
        // The starting brightness, shown with the brightness_1 icon until the button raises it to
        // 130.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // Launching starts activities, and the loop after this pops them all so that later
        // getNextStartedActivity calls see only what the buttons start.
        AppLauncher.launch(AppLauncher.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        SharedPreference.setBoolean(app, "SHOW_OPTIONS_STATUS_NOTIFICATION", true); // the Settings switch
        NotificationCenter.getInstance(app).showNotificationOptions();
    }

    private RemoteViews views() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationCenter.NOTIFICATION_OPTIONS_ID).contentView;
    }

    private View shown() {
        return views().apply(app, new FrameLayout(app));
    }

    /**
     * RemoteViews keep every set call as an action, so a views object reused across updates
     * parcels larger each time. The byte size therefore shows whether refreshes pile actions up.
     */
    private int size() {
        Parcel parcel = Parcel.obtain();
        views().writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    private int icon(int id) {
        // Robolectric records which drawable resource an image was made from, which tells the
        // active and inactive icons apart.
        return shadowOf(((ImageView) shown().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a button of the notification; the host runs the service with the intent its PendingIntent sends. */
    private void press(int button, String action) {
        // The click goes through the PendingIntent, which Robolectric logs as a started service
        // instead of running it.
        shown().findViewById(button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(action, sent.getAction());
        // startCommand(0, 1) passes no flags and start id 1, and idling the main looper then runs
        // the work the service posted.
        Robolectric.buildService(NotificationService.class, sent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void system(String action) {
        // The receivers that refresh the notification run only once the main looper is idled.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openStartedChangeOptions(String action) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // setup creates, starts and resumes the activity, and its handling of the intent's action
        // shows up after this.
        Robolectric.buildActivity(ChangeOptionsActivity.class, started).setup();
    }

    @Test
    public void eachButtonReachesTheServiceChangesTheStateAndTheNotificationFollows() {
        // Wifi starts shown as active, so the first press turns it off, and the icon changes only
        // after the state broadcast.
        assertEquals(R.drawable.wifi_active, icon(R.id.imgWiFi));
        press(R.id.btnWifi, "NOTIFICATION_CHANGE_WIFI_ACTION");
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        system(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertEquals(R.drawable.wifi, icon(R.id.imgWiFi));

        press(R.id.btnBluetooth, "NOTIFICATION_CHANGE_BLUETOOTH_ACTION");
        // Bluetooth starts off, so the press switches it on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        system(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertEquals(R.drawable.bluetooth_active, icon(R.id.imgBluetooth));

        press(R.id.btnRingerMode, "NOTIFICATION_CHANGE_RINGER_MODE_ACTION");
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        system(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertEquals(R.drawable.vibrate_active, icon(R.id.imgRingerMode));

        press(R.id.btnAirplane, "NOTIFICATION_CHANGE_AIRPLANE_ACTION");
        // Airplane mode is not switched here: the system settings screen opens and the icon stays
        // inactive.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(R.drawable.airplane, icon(R.id.imgAirplane));

        press(R.id.btnMobileData, "NOTIFICATION_CHANGE_MOBILE_DATA_ACTION");
        // Mobile data goes through ChangeOptionsActivity, which then opens the data roaming
        // settings.
        openStartedChangeOptions("NOTIFICATION_CHANGE_MOBILE_DATA_ACTION");
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        assertEquals(R.drawable.brightness_1, icon(R.id.imgBrightness));
        press(R.id.btnBrightness, "NOTIFICATION_CHANGE_BRIGHTNESS_ACTION");
        openStartedChangeOptions("NOTIFICATION_CHANGE_BRIGHTNESS_ACTION");
        assertEquals(130, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // BatteryStatusService's brightness check
        assertEquals(R.drawable.brightness_2, icon(R.id.imgBrightness));
    }

    @Test
    public void ringerButtonCyclesNormalVibrateSilentAndStoresSoundAndVibrate() {
        // Expected results for three presses starting from normal mode, with one array column per
        // press.
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.vibrate_active, R.drawable.volume_off, R.drawable.volume_active};
        boolean[] sound = {false, false, true}, vibrate = {true, false, true};
        int size = size();
        for (int i = 0; i < modes.length; i++) {
            press(R.id.btnRingerMode, "NOTIFICATION_CHANGE_RINGER_MODE_ACTION");
            assertEquals(modes[i], audio.getRingerMode());
            // Each default is the opposite of the expected value, so a missing key fails the
            // check.
            assertEquals(sound[i], SharedPreference.getBoolean(app, "SOUND_STATE", !sound[i]));
            assertEquals(vibrate[i], SharedPreference.getBoolean(app, "VIBRATE_STATE", !vibrate[i]));
            system(AudioManager.RINGER_MODE_CHANGED_ACTION);
            assertEquals(icons[i], icon(R.id.imgRingerMode));
        }
        assertEquals(size, size()); // back to normal: each refresh posts new views, not ever more of them
    }
}
