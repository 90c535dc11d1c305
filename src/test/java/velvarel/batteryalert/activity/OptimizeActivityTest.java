/*
 * Follows the optimize feature end to end, with a test clock the app shares. The optimize button
 * runs OptimizeActivity, which closes other launcher apps and stores extra minutes that
 * HomeActivity adds to its countdown. Later level drops during a discharge wear that extra time
 * off, and the notification's clean button leads to OptimizeActivity again. A second test checks
 * the caps on the extra time and on the whole countdown.
 */
package velvarel.batteryalert.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;
import velvarel.batteryalert.controller.NotificationCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert") // its System.currentTimeMillis() follows the test clock
public class OptimizeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the countdown as whole minutes, hours times 60 plus minutes; for example, 14 and 15
     * give 855.
     */
    private static long countdownMinutes(HomeActivity home) {
        return Long.parseLong(((TextView) home.findViewById(R.id.tvHours)).getText().toString()) * 60
                + Long.parseLong(((TextView) home.findViewById(R.id.tvMinutes)).getText().toString());
    }

    /**
     * Moves the shared clock forward first, so the app sees the given gap between two battery
     * changes, then delivers the change and runs the work it posted.
     */
    private void battery(int level, int status, int plugged, Duration after) {
        ShadowSystemClock.advanceBy(after);
        app.sendStickyBroadcast(AppLauncher.batteryIntent(level, status, plugged, 312, 4100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optimizeClosesOtherAppsAndExtendsTheCountdownUntilFallingLevelsWearItOff() {
        // Registers four launcher activities in three packages as installed apps for
        // OptimizeActivity to find.
        for (String icon : new String[]{"com.example.mail.Main", "com.example.mail.Compose", "com.example.game.Main", "com.example.maps.Main"}) { // mail has two launcher icons
            ComponentName main = new ComponentName(icon.substring(0, icon.lastIndexOf('.')), icon);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        HomeActivity home = AppLauncher.launch(AppLauncher.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        long before = countdownMinutes(home);

        home.findViewById(R.id.btnOptimize).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        OptimizeActivity optimize = Robolectric.buildActivity(OptimizeActivity.class, started).setup().get();
        assertEquals(OptimizeActivity.RESULT_OK, shadowOf(optimize).getResultCode());
        assertTrue(optimize.isFinishing());
        // The shadow reports the last package whose background processes were killed; the test
        // expects maps, the last package registered.
        assertEquals("com.example.maps", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // The test expects three minutes for three packages, so mail's second icon adds nothing.
        assertEquals(3 * 60000L, SharedPreference.getLong(app, "OPTIMIZE_EXTENDED_TIME", 0L));
        // The result is handed to HomeActivity by hand, as the host would do on return, and the
        // countdown must then gain exactly three minutes.
        shadowOf(home).receiveResult(started, shadowOf(optimize).getResultCode(), shadowOf(optimize).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 3, countdownMinutes(home));

        // plugged in and out, a drain session starts at 57 %; one level in 6 minutes wears off 2 minutes, in 30 s 8 (not below 0)
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, Duration.ofMinutes(1));
        battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, Duration.ofMinutes(1));
        // Expected extension after each drop. First 180000 minus 120000 leaves 60000 ms; then
        // 60000 minus 480000 would be negative and is held at 0.
        long[] extended = {60000L, 0L};
        battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, Duration.ofMinutes(6));
        for (int i = 0; i < 2; i++) {
            if (i == 1)
                battery(55, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, Duration.ofSeconds(30));
            assertEquals(extended[i], SharedPreference.getLong(app, "OPTIMIZE_EXTENDED_TIME", -1L));
            // The countdown is the stored time left plus the extension, cut to whole minutes by
            // integer division.
            assertEquals((SharedPreference.getLong(app, "TIME_LEFT", 0L) + extended[i]) / 60000, countdownMinutes(home));
        }

        // the status notification's clean button opens MainActivity, which hands it on to HomeActivity.checkBundle
        while (shadowOf(app).getNextStartedActivity() != null) ;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's remote views are inflated into a throwaway layout, so its clean
        // button can be clicked like a normal view.
        shadowOf(manager).getNotification(NotificationCenter.NOTIFICATION_ID).contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.btnClean).performClick();
        // MainActivity receives the clean intent and openStarted builds the HomeActivity it
        // starts. The remaining queued starts are then searched for OptimizeActivity.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppLauncher.openStarted(app);
        boolean opened = false;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            opened |= next.getComponent() != null && next.getComponent().getClassName().equals(OptimizeActivity.class.getName());
        assertTrue(opened);
    }

    @Test
    public void countdownTakesAtMost36HoursOfExtendedTimeAnd68HoursInAll() {
        long hour = 3600000L;
        // Forty hours of extension are stored before launch, which is more than the 36-hour cap.
        SharedPreference.setLong(app, "OPTIMIZE_EXTENDED_TIME", 40 * hour);
        HomeActivity home = AppLauncher.launch(AppLauncher.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        // 57 levels at 15 minutes give 855 minutes; adding the capped 2160 minutes of extension
        // gives 3015 in all.
        assertEquals(57 * 15 + 36 * 60, countdownMinutes(home), 1); // the timer's first tick may be a moment later
        // A broadcast with 40 hours left would give 40 + 36 = 76 hours, so the 68-hour cap, 4080
        // minutes, is expected.
        app.sendBroadcast(new Intent("BROADCAST_RECEIVER_BATTERY_CHANGE").putExtra("TIME_LEFT", 40 * hour));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(68 * 60, countdownMinutes(home), 1);
    }
}
