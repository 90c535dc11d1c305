/*
 * Checks the cold start path from MainActivity to HomeActivity: the home screen shows the battery
 * intent's level and status, and the first start writes its preferences. The second test starts on
 * a phone without a default ringtone.
 */
package velvarel.batteryalert.activity;

import android.app.Application;
import android.os.BatteryManager;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHomeWithTheBatteryLevelAndStatus() {
        HomeActivity home = AppLauncher.launch(AppLauncher.batteryIntent(53, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));

        assertEquals(53, ((CircleProgress) home.findViewById(R.id.circleProgress)).getProgress());
        assertTrue(((TextView) home.findViewById(R.id.tvStatus)).getText().toString().contains("Discharging"));
        // Both reads default to a value that fails the check, so they pass only if the start wrote
        // the preferences.
        assertTrue(SharedPreference.getBoolean(home, "SHOW_BATTERY_STATUS_NOTIFICATION", false));
        assertTrue(SharedPreference.getInt(home, velvarel.batteryalert.utils.Utils.Keys.SCREEN_WIDTH, 0) > 0);
    }

    @Test
    public void opensOnAPhoneWithNoDefaultRingtone() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(AppLauncher.batteryIntent(53, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        // Built without the launcher intent and without AppLauncher.launch, which would set a
        // ringtone. openStarted then does the host's part.
        Robolectric.buildActivity(MainActivity.class).setup();
        HomeActivity home = AppLauncher.openStarted(app);

        assertEquals(53, ((CircleProgress) home.findViewById(R.id.circleProgress)).getProgress());
        // The null default means the low-battery sound path must have been written, and written as
        // empty.
        assertEquals("", SharedPreference.get(home, "PREF_PATH_SOUND_BATTERY_LOW", null)); // no sound rather than a crash
    }
}
