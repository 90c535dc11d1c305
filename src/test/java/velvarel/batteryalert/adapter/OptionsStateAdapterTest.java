/*
 * Drives the home screen's grid of eight system toggles. Each tap either changes a system setting
 * or opens a settings screen. The grid's icon changes only when the matching system broadcast
 * arrives, not on the tap itself. The second test walks the brightness item through its five steps
 * and checks that a brightness change made outside the app is picked up.
 */
package velvarel.batteryalert.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsStateAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecyclerView grid;

    @Before
    public void openHome() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // setStateOptions' task finishes before the taps
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102); // a phone's manual brightness
        HomeActivity home = AppLauncher.launch(AppLauncher.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        grid = (RecyclerView) home.findViewById(R.id.recyclerView);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    // items: 0 Wi-Fi, 1 mobile data, 2 Bluetooth, 3 airplane, 4 brightness, 5 sound, 6 vibrate, 7 GPS
    private void tap(int item) {
        // Clicks the item's view by its position in the grid, then runs the main-thread work the
        // click posted.
        grid.getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void system(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int item) {
        // Gives the resource id the item's icon drawable was created from, so icons are compared
        // as R.drawable ids.
        return shadowOf(((ImageView) grid.getChildAt(item).findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
    }

    private String opened() {
        // Throws a NullPointerException if the tap started no activity.
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void eachItemSwitchesOrOpensSettingsAndTheGridFollowsTheSystem() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(R.drawable.wifi_active, icon(0));
        // Wi-Fi starts on, so the tap turns it off; the icon keeps its old state until the state
        // broadcast below.
        tap(0);
        assertFalse(wifi.isWifiEnabled());
        system(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertEquals(R.drawable.wifi, icon(0));

        tap(1);
        // Mobile data is not switched from the app; the tap opens the data roaming settings
        // instead.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, opened());

        tap(2);
        // Bluetooth starts off here, so the tap turns it on, and again only the broadcast updates
        // the icon.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        system(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertEquals(R.drawable.bluetooth_active, icon(2));

        assertEquals(R.drawable.airplane, icon(3));
        tap(3);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, opened());
        system(Intent.ACTION_AIRPLANE_MODE_CHANGED); // no change made: the grid keeps showing it off
        assertEquals(R.drawable.airplane, icon(3));
        // The same broadcast turns the icon active only after the system setting itself has
        // changed.
        ShadowSettings.setAirplaneMode(true);
        system(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        assertEquals(R.drawable.airplane_active, icon(3));

        tap(4);
        // From the manual 102 set in openHome, the first brightness tap reaches the 50 % step,
        // 130.
        assertEquals(130, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(R.drawable.brightness_2, icon(4));

        // the phone rings (normal mode): Sound on, Vibrate on as by default; Sound off leaves it vibrating
        assertEquals(R.drawable.volume_active, icon(5));
        tap(5);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        system(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertEquals(R.drawable.volume, icon(5));
        assertEquals(R.drawable.vibrate_active, icon(6));
        tap(6);
        // Turning Vibrate off while the ringer is in vibrate mode leaves it silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        system(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertEquals(R.drawable.vibrate, icon(6));

        tap(7);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened());
    }

    @Test
    public void brightnessStepsTo50And100ThenAutoThen10And30Percent() {
        // Stored value and icon for each tap. On the third tap only the mode changes to automatic,
        // and the stored 255 stays.
        int[] steps = {130, 255, 255, 25, 75};
        int[] icons = {R.drawable.brightness_2, R.drawable.brightness_3, R.drawable.brightness_auto, R.drawable.brightness_0, R.drawable.brightness_1};
        for (int i = 0; i < steps.length; i++) {
            tap(4);
            assertEquals(steps[i], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
            // Mode 1 is Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, expected only on the
            // third tap.
            assertEquals(i == 2, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == 1);
            assertEquals(icons[i], icon(4));
        }
        // the user dims below 10 %: BatteryStatusService's check tells the grid, the next tap goes to 30 %
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        // The broadcast alone refreshes the grid: no tap has happened, yet the icon drops to
        // brightness_0.
        system("BROADCAST_RECEIVER_BRIGHTNESS_CHANGE");
        assertEquals(R.drawable.brightness_0, icon(4));
        tap(4);
        assertEquals(75, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }
}
