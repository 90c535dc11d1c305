package velvarel.batteryalert.receiver;

import android.app.Application;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.niw.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import velvarel.batteryalert.Phone;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.realmdb.BatteryCharge;
import velvarel.batteryalert.realmdb.BatteryDrain;
import velvarel.batteryalert.realmdb.RealmDBController;
import velvarel.batteryalert.service.BatteryStatusService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velvarel.batteryalert.Phone.AC;
import static velvarel.batteryalert.Phone.CHARGING;
import static velvarel.batteryalert.Phone.DISCHARGING;
import static velvarel.batteryalert.Phone.FULL;
import static velvarel.batteryalert.Phone.MINUTE;
import static velvarel.batteryalert.Phone.UNPLUGGED;

/** Job 2: the battery service watches ACTION_BATTERY_CHANGED; prefs, estimates, the drain/charge log and the open home screen follow. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert")
public class BatteryWatchingTest {

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() {
        app = Phone.boot();
    }

    @Test
    public void watchesDischargeChargeFullAndUnplug() {
        app.sendStickyBroadcast(Phone.intent(80, DISCHARGING, UNPLUGGED));
        Robolectric.buildService(BatteryStatusService.class).create();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 80 levels x 15 min = 1200 min.
        assertEquals(80 * 15 * MINUTE, timeLeft()); // no drain measured yet: 15 min a level
        // 0 while unplugged.
        assertEquals(0, SharedPreference.getInt(app, "EXTRA_PLUGGED", -1));

        // discharging 4 min a level: time left = average time per lost level x level, a drain entry per level
        Phone.battery(4, 79, DISCHARGING, UNPLUGGED);
        // 79 x 4 min = 316 min.
        assertEquals(79 * 4 * MINUTE, timeLeft());
        assertHome(79, 79 * 4 * MINUTE, null, null);
        Phone.battery(8, 78, DISCHARGING, UNPLUGGED);
        assertEquals(78 * 4 * MINUTE, timeLeft());
        assertHome(78, 78 * 4 * MINUTE, null, null);
        assertEquals(31.2f, SharedPreference.getFloat(app, "EXTRA_TEMPERATURE", 0), 0.001f);
        assertEquals(4.1f, SharedPreference.getFloat(app, "EXTRA_VOLTAGE", 0), 0.001f);
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, SharedPreference.getInt(app, "EXTRA_HEALTH", 0));
        assertEquals("Li-ion", SharedPreference.get(app, "EXTRA_TECHNOLOGY", ""));

        // plugged in on AC: charge start, 4 min a level until measured, a start row
        Phone.battery(9, 78, CHARGING, AC);
        assertEquals(true, SharedPreference.getBoolean(app, "CHARGING", false));
        // 22 levels missing (100 - 78) x 4 min on AC = 88 min.
        assertEquals(22 * 4 * MINUTE, timeToFull());
        assertEquals("40.0", SharedPreference.get(app, "CHARGING_SPEED", ""));
        assertHome(78, null, 22 * 4 * MINUTE, "40.0%/h");
        assertEquals(AC, SharedPreference.getInt(app, "EXTRA_PLUGGED", -1));
        assertEquals("AC", text(R.id.tvPlugged));
        assertEquals("Status: Charging", text(R.id.tvStatus));

        // charging 3 min a level: per level the mean of the measured and the previous time; time left goes up 3 min a level
        Phone.battery(12, 79, CHARGING, AC);
        // 3 min measured, averaged with 4: 3.5 x 21 = 73.5 min. Time left: (8 min for two levels
        // lost + 3 min for the level gained) / 2 = 5.5 min x 79.
        assertEquals(21 * (3 + 4) * MINUTE / 2, timeToFull());
        assertEquals((8 + 3) * MINUTE / 2 * 79, timeLeft());
        // Speed 60 / (3 + 4) = 8.57 %/h, shown as 8.6.
        assertHome(79, timeLeft(), 21 * (3 + 4) * MINUTE / 2, "8.6%/h");
        Phone.battery(15, 80, CHARGING, AC);
        assertEquals(20 * (3 + 3) * MINUTE / 2, timeToFull());
        assertEquals((8 + 3 + 3) * MINUTE / 2 * 80, timeLeft());
        assertHome(80, timeLeft(), 20 * (3 + 3) * MINUTE / 2, "10.0%/h");

        // full: charging ends on screen; from 80 to 100 not charging counts 5 min a level; the countdown stops at 68 h
        Phone.battery(75, 100, FULL, AC);
        assertEquals(false, SharedPreference.getBoolean(app, "CHARGING", true));
        // 80 to 100 is 20 levels x 5 min: (14 + 100) / 2 = 57 min x 100 = 5700 min (95 h), above
        // the 68 h the countdown shows.
        assertEquals((14 + 20 * 5) * MINUTE / 2 * 100, timeLeft());
        assertHome(100, 68 * 60 * MINUTE, null, null);
        assertEquals("Status: Full", text(R.id.tvStatus));

        // unplugged: charge end, a start row in the drain log, a new drain session
        Phone.battery(80, 100, DISCHARGING, UNPLUGGED);
        assertEquals("Status: Discharging", text(R.id.tvStatus));
        Phone.battery(86, 99, DISCHARGING, UNPLUGGED);
        // The new session starts at 100 on unplugging; the next level took 6 min: 99 x 6 = 594
        // min.
        assertEquals(99 * 6 * MINUTE, timeLeft());
        assertHome(99, 99 * 6 * MINUTE, null, null);

        // Newest first; levels gained while charging give no drain row.
        assertEquals(List.of("99% 10.0%/h 6 min @86", "100% start @80", "78% 15.0%/h 4 min @8", "79% 15.0%/h 4 min @4"), drainLog());
        // The time of the full row is cut off and not checked.
        assertEquals("100% 0.0%/h 0 min 0 start", chargeLog().get(0).replaceAll(" @.*", "")); // charging -> full: a full row
        assertEquals(List.of("80% 20.0%/h 3 min AC @15", "79% 20.0%/h 3.5 min AC @12", "78% 40.0%/h 4 min AC start @9"), chargeLog().subList(1, 4));

        app.sendStickyBroadcast(Phone.intent(99, DISCHARGING, UNPLUGGED).putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Health: Overheat", text(R.id.tvHeath));
    }

    private long timeLeft() {
        return SharedPreference.getLong(app, "TIME_LEFT", 0);
    }

    private long timeToFull() {
        return SharedPreference.getLong(app, "TIME_CHARGE_LEFT", 0);
    }

    /**
     * The home screen: level on the circle, the time-left countdown started from {@code countdown} (null: not checked)
     * and the charging panel (timeToFull null: hidden). A countdown shows whole minutes; the frame drawn before its
     * first tick may take one off an estimate of whole minutes.
     */
    private void assertHome(int level, Long countdown, Long timeToFull, String speed) {
        // One second lets the charging panel's closing animation end before its visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel closes after its animation
        assertEquals(level, ((CircleProgress) home.findViewById(R.id.circleProgress)).getProgress());
        if (countdown != null) {
            String shown = text(R.id.tvHours) + " h " + text(R.id.tvMinutes) + " min";
            // 15 ms less crosses a minute when the estimate is whole minutes: 316 min shows 5 h 16
            // min, 316 min - 15 ms shows 5 h 15 min.
            assertTrue(shown + " for " + countdown, shown.equals(hoursMinutes(countdown, true)) || shown.equals(hoursMinutes(countdown - 15, true)));
        }
        boolean panel = home.findViewById(R.id.viewBatteryChargingInfo).getVisibility() == View.VISIBLE;
        assertEquals(timeToFull != null, panel);
        if (timeToFull != null) {
            String toFull = text(R.id.tvChargingTimeRemaining);
            assertTrue(toFull + " for " + timeToFull, toFull.equals(hoursMinutes(timeToFull, false)) || toFull.equals(hoursMinutes(timeToFull - 15, false)));
            assertEquals(speed, text(R.id.tvSpeed));
        }
    }

    private static String hoursMinutes(long millis, boolean zeroHours) {
        long hours = millis / (60 * MINUTE), minutes = millis / MINUTE % 60;
        // Time left always shows hours; time to full drops "0 h" under an hour.
        return hours == 0 && !zeroHours ? minutes + " min" : hours + " h " + minutes + " min";
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private List<String> drainLog() {
        List<String> rows = new ArrayList<>();
        for (BatteryDrain d : RealmDBController.getInstance(app).getBatteryRemainingLog(0, 0)) {
            rows.add(d.realmGet$level() + "% " + (d.realmGet$start() ? "start" : d.realmGet$lostLevelSpeed() + "%/h " + minutes(d.realmGet$timeLostOnLevel()))
                    + " @" + minute(d.realmGet$time()));
        }
        return rows;
    }

    private List<String> chargeLog() {
        List<String> rows = new ArrayList<>();
        for (BatteryCharge c : RealmDBController.getInstance(app).getBatteryChargingRemainingLog(0, 0)) {
            rows.add(c.realmGet$level() + "% " + c.realmGet$chargingSpeed() + "%/h " + minutes(c.realmGet$timeChargeOnLevel()) + " "
                    + (c.realmGet$plugged() == AC ? "AC" : String.valueOf(c.realmGet$plugged())) + (c.realmGet$start() ? " start" : "")
                    + " @" + minute(c.realmGet$time()));
        }
        return rows;
    }

    private static String minutes(long millis) {
        // Part minutes print as a decimal, e.g. 3.5 min.
        return (millis % MINUTE == 0 ? String.valueOf(millis / MINUTE) : String.valueOf(millis / (double) MINUTE)) + " min";
    }

    private static String minute(long time) {
        long millis = time - Phone.at(0);
        // Times off a whole minute print as raw milliseconds.
        return millis % Phone.MINUTE == 0 ? String.valueOf(millis / Phone.MINUTE) : millis + "ms";
    }
}
