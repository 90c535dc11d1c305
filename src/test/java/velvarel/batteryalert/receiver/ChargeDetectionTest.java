/*
 * Drives the battery receiver through a series of battery statuses with Phone.battery, whose first
 * argument is minutes on the test clock. Each transition is checked by what it leaves behind: the
 * CHARGING and TIME_CHARGE_LEFT preferences, the charge and drain logs in the Realm database, the
 * drain session JSON and the countdown in the ongoing notification. Each test first sends a sticky
 * status and creates BatteryStatusService, so that status is the one the service starts from. The
 * log helpers turn rows into short strings, newest first, with times in minutes since Phone.at(0).
 */
package velvarel.batteryalert.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.niw.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import velvarel.batteryalert.Phone;
import velvarel.batteryalert.R;
import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.model.BatteryTimeLeft;
import velvarel.batteryalert.realmdb.BatteryCharge;
import velvarel.batteryalert.realmdb.BatteryDrain;
import velvarel.batteryalert.realmdb.RealmDBController;
import velvarel.batteryalert.service.BatteryStatusService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velvarel.batteryalert.Phone.AC;
import static velvarel.batteryalert.Phone.CHARGING;
import static velvarel.batteryalert.Phone.DISCHARGING;
import static velvarel.batteryalert.Phone.FULL;
import static velvarel.batteryalert.Phone.MINUTE;
import static velvarel.batteryalert.Phone.UNPLUGGED;
import static velvarel.batteryalert.Phone.USB;

/** Charge start and end, as the battery receiver tells them from one status to the next. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert")
public class ChargeDetectionTest {

    /**
     * Short names for two BatteryManager constants, used as status and plug arguments in the calls
     * below.
     */
    private static final int NOT_CHARGING = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
    private static final int WIRELESS = BatteryManager.BATTERY_PLUGGED_WIRELESS;

    private Application app;

    @Before
    public void setUp() {
        // Phone.boot gives the application whose preferences, database and broadcasts every
        // assertion below reads.
        app = Phone.boot();
    }

    /**
     * Sent before the service is created, since a sticky intent stays available to receivers
     * registered afterwards, so the service starts from this status.
     */
    private void watchFrom(int level, int status, int plugged) {
        app.sendStickyBroadcast(Phone.intent(level, status, plugged));
        Robolectric.buildService(BatteryStatusService.class).create();
    }

    @Test
    public void chargeStartsWhenChargingFollowsAnyOtherStatusButFull() {
        watchFrom(40, DISCHARGING, UNPLUGGED);
        Phone.battery(1, 40, NOT_CHARGING, USB); // plugged but not charging: no start
        assertEquals(false, SharedPreference.getBoolean(app, "CHARGING", false));
        Phone.battery(2, 40, CHARGING, USB); // start: USB 8 min a level until measured
        assertEquals(true, SharedPreference.getBoolean(app, "CHARGING", false));
        // From 40 to 100 is 60 levels at 8 minutes each: 480 minutes.
        assertEquals(60 * 8 * MINUTE, SharedPreference.getLong(app, "TIME_CHARGE_LEFT", 0));
        Phone.battery(3, 40, CHARGING, USB); // charging goes on: no new start
        Phone.battery(4, 40, DISCHARGING, UNPLUGGED);
        Phone.battery(6, 40, CHARGING, USB); // plugged again within 5 min of the start row: that row moves
        assertEquals(List.of("40% USB start @6"), chargeLog());

        // Reaching FULL while charging writes one more row, which the expected list shows as a
        // start row whose plug value matches none of the three names.
        Phone.battery(30, 100, FULL, AC);
        Phone.battery(40, 99, CHARGING, AC); // topping up after full: no start
        assertEquals(false, SharedPreference.getBoolean(app, "CHARGING", true));
        assertEquals(List.of("99% AC @40", "100% ? start @30", "40% USB start @6"), chargeLog()); // charging -> full: a full row

        Phone.battery(50, 99, DISCHARGING, UNPLUGGED);
        Phone.battery(60, 70, CHARGING, WIRELESS); // wireless: 5 min a level until measured
        // From 70 to 100 is 30 levels at 5 minutes each: 150 minutes.
        assertEquals(30 * 5 * MINUTE, SharedPreference.getLong(app, "TIME_CHARGE_LEFT", 0));
        assertEquals("70% wireless start @60", chargeLog().get(0));
    }

    @Test
    public void chargeEndsWhenAnyOtherStatusButFullFollowsChargingOrFull() throws Exception {
        watchFrom(90, CHARGING, AC); // the app's first status counts as not charging: a start
        Phone.battery(30, 100, FULL, AC); // full is no end, but the home screen's charging panel closes
        assertEquals(false, SharedPreference.getBoolean(app, "CHARGING", true));
        assertEquals(List.of(), drainLog());

        Phone.battery(40, 100, DISCHARGING, UNPLUGGED); // end after full: a start row in the drain log, a new drain session
        // The drain session is read back as JSON and restarts at the moment of unplugging, with
        // level 100 and nothing lost or passed yet.
        JSONObject session = BatteryTimeLeft.getObjectBatteryLeft(app);
        assertEquals(100, session.getInt("OLD_LEVEL"));
        assertEquals(Phone.at(40), session.getLong("OLD_TIME"));
        assertEquals(0, session.getInt("TOTAL_LEVEL_HAVE_LOST"));
        assertEquals(0, session.getLong("TOTAL_TIME_PASSED"));
        Phone.battery(41, 100, DISCHARGING, UNPLUGGED); // no second end

        Phone.battery(50, 99, CHARGING, USB);
        Phone.battery(52, 99, NOT_CHARGING, USB); // end while charging, still plugged
        assertEquals(false, SharedPreference.getBoolean(app, "CHARGING", true));
        // Each end wrote a drain start row, newest first, and the full at minute 30 added none.
        assertEquals(List.of("99% start @52", "100% start @40"), drainLog());
    }

    @Test
    public void aChargeStartGivesTheNotificationItsNewTimeToFull() {
        watchFrom(50, CHARGING, AC);
        Phone.battery(3, 51, CHARGING, AC); // measured: 49 x (3 + 4) / 2 min
        // 49 × 3.5 = 171.5 minutes, shown as 2 hours 51 minutes.
        assertEquals("02:51", notificationCountdown());
        Phone.battery(4, 51, DISCHARGING, UNPLUGGED);
        Phone.battery(10, 51, CHARGING, USB); // a new charge: 49 x 8 min, as on the home screen
        assertEquals(49 * 8 * MINUTE, SharedPreference.getLong(app, "TIME_CHARGE_LEFT", 0));
        // 49 × 8 = 392 minutes, shown as 6 hours 32 minutes, so the notification takes the same
        // estimate that was written to the preference.
        assertEquals("06:32", notificationCountdown());
    }

    private String notificationCountdown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationCenter.NOTIFICATION_ID);
        // The RemoteViews are inflated into a real view tree so the hour and minute TextViews can
        // be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.tvHours)).getText() + ":" + ((TextView) view.findViewById(R.id.tvMinutes)).getText();
    }

    private List<String> chargeLog() {
        List<String> rows = new ArrayList<>();
        // Each row becomes "level% plug [start] @minutes". The plug is named only for AC, USB or
        // wireless, and is "?" for any other value.
        for (BatteryCharge charge : RealmDBController.getInstance(app).getBatteryChargingRemainingLog(0, 0)) {
            int plugged = charge.realmGet$plugged();
            rows.add(charge.realmGet$level() + "% " + (plugged == AC ? "AC" : plugged == USB ? "USB" : plugged == WIRELESS ? "wireless" : "?")
                    + (charge.realmGet$start() ? " start" : "") + " @" + (charge.realmGet$time() - Phone.at(0)) / MINUTE);
        }
        return rows;
    }

    private List<String> drainLog() {
        List<String> rows = new ArrayList<>();
        for (BatteryDrain drain : RealmDBController.getInstance(app).getBatteryRemainingLog(0, 0)) {
            // Drain rows carry no plug: "level% [start] @minutes".
            rows.add(drain.realmGet$level() + "%" + (drain.realmGet$start() ? " start" : "") + " @" + (drain.realmGet$time() - Phone.at(0)) / MINUTE);
        }
        return rows;
    }
}
