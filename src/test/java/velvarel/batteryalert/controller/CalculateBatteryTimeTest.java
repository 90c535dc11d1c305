package velvarel.batteryalert.controller;

import android.app.Application;

import com.niw.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import velvarel.batteryalert.Phone;
import velvarel.batteryalert.model.BatteryChargingLeft;
import velvarel.batteryalert.model.BatteryTimeLeft;
import velvarel.batteryalert.realmdb.BatteryDrain;
import velvarel.batteryalert.realmdb.RealmDBController;

import static org.junit.Assert.assertEquals;
import static velvarel.batteryalert.Phone.AC;
import static velvarel.batteryalert.Phone.CHARGING;
import static velvarel.batteryalert.Phone.DISCHARGING;
import static velvarel.batteryalert.Phone.MINUTE;
import static velvarel.batteryalert.Phone.UNPLUGGED;
import static velvarel.batteryalert.Phone.USB;

/** The estimates the battery watching rests on: time left and time to full. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert")
public class CalculateBatteryTimeTest {

    /**
     * Both set to 50 % because the time-left and time-to-full sessions opened in the tests start
     * from the current level.
     */
    private Application app;
    private CalculateBatteryTime calculate;

    @Before
    public void setUp() {
        app = Phone.boot();
        app.sendStickyBroadcast(Phone.intent(50, DISCHARGING, UNPLUGGED));
        SharedPreference.setInt(app, "EXTRA_LEVEL", 50);
        calculate = CalculateBatteryTime.getInstance(app);
    }

    @Test
    public void timeLeftIsTheAverageTimePerLostLevelTimesTheLevel() {
        BatteryTimeLeft.getObjectBatteryLeft(app); // the drain session starts at 50 %
        Phone.runUntil(2);
        calculate.calculateTimeLeft(DISCHARGING, 49);
        assertEquals(2 * MINUTE * 49, timeLeft());
        Phone.runUntil(8);
        calculate.calculateTimeLeft(DISCHARGING, 47); // 3 levels in 8 min
        // Eight minutes for 3 levels lost (50 to 47) is 2 min 40 s a level, times 47 is about 125
        // min. Division comes before the level multiply, so the exact milliseconds asserted depend
        // on that order.
        assertEquals(8 * MINUTE / 3 * 47, timeLeft());
        Phone.runUntil(9);
        calculate.calculateTimeLeft(DISCHARGING, 47); // same level: nothing new
        assertEquals(8 * MINUTE / 3 * 47, timeLeft());

        // a level gained adds 3 min while charging, 5 min otherwise, to the time of the levels lost
        Phone.runUntil(10);
        calculate.calculateTimeLeft(CHARGING, 48);
        // Levels lost stay at 3; the charged level adds 3 min: 11 min / 3 = 3 min 40 s a level,
        // times 48 = 176 min.
        assertEquals((8 + 3) * MINUTE / 3 * 48, timeLeft());
        Phone.runUntil(11);
        // A rise of two levels while discharging adds 2 x 5 min, so 21 min / 3 = 7 min a level,
        // times 50 = 350 min.
        calculate.calculateTimeLeft(DISCHARGING, 50);
        assertEquals((8 + 3 + 2 * 5) * MINUTE / 3 * 50, timeLeft());

        // a new session (at a charge end) keeps the last estimate until a level is lost
        BatteryTimeLeft.refreshNewSession(app, 100, Phone.now());
        Phone.runUntil(20);
        // Level 100 is the new session's own start, so no level is lost and TIME_LEFT keeps 350
        // min.
        calculate.calculateTimeLeft(DISCHARGING, 100);
        assertEquals((8 + 3 + 2 * 5) * MINUTE / 3 * 50, timeLeft());

        // the drain log: a row for each change while not charging, %/h over that change (0 when the level went up)
        assertEquals(List.of("50% 0.0%/h", "47% 20.0%/h", "49% 30.0%/h"), drainLog());
    }

    @Test
    public void eachLevelLostTakesOffTheTimeOptimizeAdded() {
        // Worked run: 30 - 2 = 28, - 4 = 24, - 8 = 16, then 0 off, then three quick drops take it
        // to 0.
        SharedPreference.setLong(app, "OPTIMIZE_EXTENDED_TIME", 30 * MINUTE);
        BatteryTimeLeft.getObjectBatteryLeft(app);
        Phone.runUntil(6);
        calculate.calculateTimeLeft(DISCHARGING, 49); // slower than 5 min a level: 2 min off
        assertEquals(28 * MINUTE, extendedTime());
        Phone.runUntil(9);
        calculate.calculateTimeLeft(DISCHARGING, 48); // over 2 min: 4 min off
        assertEquals(24 * MINUTE, extendedTime());
        Phone.runUntil(10);
        calculate.calculateTimeLeft(DISCHARGING, 47); // 1 min or less: 8 min off
        assertEquals(16 * MINUTE, extendedTime());
        // Half a minute on from 10: the level took 1.5 min, inside the band where nothing comes
        // off.
        Phone.runUntil(11.5);
        calculate.calculateTimeLeft(DISCHARGING, 46); // between 1 and 2 min: nothing off
        assertEquals(16 * MINUTE, extendedTime());
        Phone.runUntil(12);
        calculate.calculateTimeLeft(DISCHARGING, 40);
        calculate.calculateTimeLeft(DISCHARGING, 39);
        // Another 8 min off 16 would go to -8; the value stops at 0.
        calculate.calculateTimeLeft(DISCHARGING, 38); // never below 0
        assertEquals(0, extendedTime());
    }

    @Test
    public void timeToFullIsTheTimePerLevelForThePlugTimesTheLevelsMissing() {
        BatteryChargingLeft.getObjectChargingLeft(app); // the charge session starts at 50 %: AC 4, USB 8, wireless 5 min a level
        Phone.runUntil(6);
        // 49 levels missing x (6 + 8) / 2 = 7 min = 343 min.
        calculate.calculateChargingLeft(CHARGING, USB, 51); // 6 min for the level: the mean with the 8 min before
        assertEquals(49 * (6 + 8) * MINUTE / 2, timeToFull());
        // Stored as a one-decimal string: 60 / 14 = 4.29 %/h, shown as 4.3.
        assertEquals("4.3", SharedPreference.get(app, "CHARGING_SPEED", "")); // 1 level in (6 + 8) min, %/h
        Phone.runUntil(10);
        calculate.calculateChargingLeft(CHARGING, USB, 52);
        // 4 min for this level, averaged with the 6 before: 5 min x 48 = 240 min.
        assertEquals(48 * (4 + 6) * MINUTE / 2, timeToFull());
        Phone.runUntil(16);
        calculate.calculateChargingLeft(CHARGING, USB, 54); // 2 levels at once: over the 3 times
        // 10 min / 3 = 3 min 20 s a level, times 46 missing = about 153 min.
        assertEquals(46 * ((6 + 4) * MINUTE / 3), timeToFull());

        // on AC the AC time per level counts
        Phone.runUntil(19);
        calculate.calculateChargingLeft(CHARGING, AC, 55);
        // 3 min measured, averaged with the 4 min AC time: 3.5 min x 45 = 157.5 min.
        assertEquals(45 * (3 + 4) * MINUTE / 2, timeToFull());
        // a level lost while charging: the time since, the last AC time and an AC time per level lost, for one level
        Phone.runUntil(21);
        calculate.calculateChargingLeft(CHARGING, AC, 54);
        // 8 min for the one level, times 46 missing = 368 min.
        assertEquals(46 * (2 + 3 + 3) * MINUTE, timeToFull());

        // not charging: no estimate
        Phone.runUntil(30);
        // TIME_CHARGE_LEFT keeps the 368 min from the last charging call.
        calculate.calculateChargingLeft(DISCHARGING, UNPLUGGED, 53);
        assertEquals(46 * (2 + 3 + 3) * MINUTE, timeToFull());
    }

    private long timeLeft() {
        return SharedPreference.getLong(app, "TIME_LEFT", 0);
    }

    private long timeToFull() {
        return SharedPreference.getLong(app, "TIME_CHARGE_LEFT", 0);
    }

    private long extendedTime() {
        // Default -1 so a missing key cannot pass as the 0 expected at the end.
        return SharedPreference.getLong(app, "OPTIMIZE_EXTENDED_TIME", -1);
    }

    /**
     * Newest first: 49 % at 2 min (1 level in 2 min = 30 %/h), 47 % at 8 min (2 levels in 6 min =
     * 20 %/h), then the rise to 50 % at 0 %/h. The 48 % reached while charging has no row.
     */
    private List<String> drainLog() {
        List<String> rows = new ArrayList<>();
        for (BatteryDrain drain : RealmDBController.getInstance(app).getBatteryRemainingLog(0, 0)) {
            rows.add(drain.realmGet$level() + "% " + drain.realmGet$lostLevelSpeed() + "%/h");
        }
        return rows;
    }
}
