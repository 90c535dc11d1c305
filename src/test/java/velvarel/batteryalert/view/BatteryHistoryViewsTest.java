/*
 * Checks the battery drain and battery charge lists on the home screen against battery states sent
 * on a moved test clock. Each state is a sticky broadcast a given number of minutes after the
 * last, and its returned time is compared with the row's shown date. Each row is reduced to its
 * level text, a date match flag and its speed text, each text with its colour in hex. Drain rows
 * give the level lost per hour since the previous row, while charge rows give the level gained and
 * the plug type. Both lists add a row at the top while they are shown.
 */
package velvarel.batteryalert.view;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.Phone;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.controller.UserPreferenceHelper;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;

/** The app's classes are instrumented so that their clock moves with ShadowSystemClock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert")
public class BatteryHistoryViewsTest {

    static final int OFF = BATTERY_STATUS_DISCHARGING, ON = BATTERY_STATUS_CHARGING;

    /** Minutes later the battery receiver gets this state; returns the time it did. */
    static long battery(int minutes, int level, int status, int plugged) {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        // Taken after the clock moves and before the broadcast, so it matches the time shown on
        // the row to the second.
        long now = ShadowSystem.currentTimeMillis();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(AppLauncher.batteryIntent(level, status, plugged, 300, 4000));
        // Runs the receiver and any list refresh it posts before returning.
        ShadowLooper.idleMainLooper();
        return now;
    }

    /** "level #colour | time | speed #colour" of a shown row; the time is checked against when. */
    static String row(RecyclerView list, int index, long when) {
        String row = "";
        for (int id : new int[]{R.id.tvBatteryLevel, R.id.tvDateTime, R.id.tvPercentLevelOnHour}) {
            TextView text = (TextView) list.getChildAt(index).findViewById(id);
            // The date becomes true or false instead of text, so expected strings need no clock
            // value. For colours, & 0xFFFFFF drops the alpha byte and %06X pads to six hex digits,
            // so opaque 0xFF388E3C prints #388E3C.
            row += id == R.id.tvDateTime ? " | " + text.getText().equals(new SimpleDateFormat("dd/MM - HH:mm:ss").format(when)) + " | "
                    : text.getText() + String.format(" #%06X", text.getCurrentTextColor() & 0xFFFFFF);
        }
        return row;
    }

    @Before
    public void emptyDatabase() { // other test classes of this sandbox leave entries behind
        Phone.emptyDatabase();
    }

    @Test
    public void drainHistoryShowsTheLastThreeDaysNewestFirstAndRefreshes() {
        HomeActivity home = Drawer.launch(82);
        battery(30, 81, OFF, 0);
        // Four days on, the launch state and the 81% row fall outside the three days shown, which
        // leaves four rows from the charge end onward.
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        battery(1, 82, ON, BATTERY_PLUGGED_AC);
        long ended = battery(5, 80, OFF, 0);
        long fast = battery(2, 79, OFF, 0);
        long normal = battery(10, 78, OFF, 0);
        // Level lost per hour: 1 level in 2 minutes is 30%/h, in 10 minutes 6%/h and in 30 minutes
        // 2%/h, and the three speeds get different colours.
        long slow = battery(30, 77, OFF, 0);

        Drawer.tap(home, "Battery drain");
        RecyclerView list = (RecyclerView) home.batteryDrainView.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("77% #388E3C | true | -2.0%/h #388E3C", row(list, 0, slow));
        assertEquals("78% #388E3C | true | -6.0%/h #FBC02D", row(list, 1, normal));
        assertEquals("79% #388E3C | true | -30.0%/h #B22222", row(list, 2, fast));
        assertEquals("80% #212121 | true | Charging ended #212121", row(list, 3, ended));

        long next = battery(60, 76, OFF, 0);
        assertEquals(5, list.getAdapter().getItemCount());
        // One level in 60 minutes is 1%/h, inserted at the top of the open list.
        assertEquals("76% #388E3C | true | -1.0%/h #388E3C", row(list, 0, next));
    }

    @Test
    public void premiumUserSeesChargeHistoryWithPlugTypesStartAndFullRows() {
        // The user is premium on the server and saved as signed in before launch, and the charge
        // view is reached as this user.
        Drawer.premiumOnServer("charge-1");
        UserPreferenceHelper.saveUserInformation(RuntimeEnvironment.getApplication(), "charge-1", "c@mail.test", "Charge", "");
        HomeActivity home = Drawer.launch(40);
        long started = battery(1, 40, ON, BATTERY_PLUGGED_AC);
        long ac = battery(3, 41, ON, BATTERY_PLUGGED_AC);
        long usb = battery(1, 42, ON, BATTERY_PLUGGED_USB);
        // Gain per hour from the previous row: 1 level in 3 minutes is 20%/h, in 1 minute 60%/h
        // and in 6 minutes 10%/h, each labelled with the plug of the newer state.
        long wireless = battery(6, 43, ON, BATTERY_PLUGGED_WIRELESS);

        Drawer.tap(home, "Battery charge");
        RecyclerView list = (RecyclerView) home.batteryChargeView.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("43% #FFD600 | true | 10.0%/h (Wireless) #00695C", row(list, 0, wireless));
        assertEquals("42% #FFD600 | true | 60.0%/h (USB) #388E3C", row(list, 1, usb));
        assertEquals("41% #FFD600 | true | 20.0%/h (AC) #00695C", row(list, 2, ac));
        assertEquals("40% #212121 | true | Charging started #212121", row(list, 3, started));

        long full = battery(60, 100, ON, BATTERY_PLUGGED_AC);
        assertEquals(5, list.getAdapter().getItemCount());
        // Reaching 100 while plugged shows Full instead of a speed.
        assertEquals("100% #388E3C | true | Full #388E3C", row(list, 0, full));
    }
}
