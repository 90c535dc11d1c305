/*
 * Checks the ongoing battery status notification that BatteryStatusService posts. It covers the
 * flags, level icon, texts and hh:mm countdown while discharging and while charging, the repost
 * each minute, removal once the preference is off, and the clean button's path through
 * MainActivity and HomeActivity to OptimizeActivity. Phone.boot gives each test a fresh process,
 * an empty database and a fixed clock, and Phone.battery moves that clock before each battery
 * change.
 */
package velvarel.batteryalert.controller;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.niw.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import velvarel.batteryalert.Phone;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.activity.MainActivity;
import velvarel.batteryalert.activity.OptimizeActivity;
import velvarel.batteryalert.service.BatteryStatusService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velvarel.batteryalert.Phone.CHARGING;
import static velvarel.batteryalert.Phone.DISCHARGING;
import static velvarel.batteryalert.Phone.UNPLUGGED;
import static velvarel.batteryalert.Phone.USB;

/** Job 3: the ongoing battery status notification and its clean button. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert")
public class BatteryStatusNotificationTest {

    private Application app;

    @Before
    public void setUp() {
        app = Phone.boot();
    }

    @Test
    public void showsLevelTemperatureAndCountdownAndItsCleanButtonOpensOptimize() {
        // The sticky intent is sent before the service is created, so the first notification
        // already has the level.
        app.sendStickyBroadcast(Phone.intent(57, DISCHARGING, UNPLUGGED));
        Robolectric.buildService(BatteryStatusService.class).create();
        Notification notification = notification();
        // Comparing the whole flags field requires FLAG_NO_CLEAR and no other flag.
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags);
        assertEquals(R.drawable.battery_level_list, notification.icon);
        // iconLevel selects the drawable within the level-list icon; here it is the battery
        // percent.
        assertEquals(57, notification.iconLevel);
        assertEquals("ic_battery_50_grey 57% 31.2 °C Time remaining 14:15", shown(notification)); // 57 x 15 min

        // The parcel size of the first views is kept to compare with the repost a minute later.
        int size = size(notification);
        Phone.runUntil(1.5); // the countdown is posted again each minute, its views no larger than before
        // A new Notification object shows that the repost happened, and its countdown has dropped
        // by one minute.
        assertNotSame(notification, notification());
        assertEquals("ic_battery_50_grey 57% 31.2 °C Time remaining 14:14", shown(notification()));
        assertEquals(size, size(notification()));

        // While charging, the label names the plug type and the countdown shows the time to full.
        Phone.battery(2, 57, CHARGING, USB);
        assertEquals("ic_battery_charging_grey 57% 31.2 °C Charging time remaining (USB) 05:44", shown(notification())); // 43 x 8 min

        // With the preference off, both the show call and the battery change at minute 3 must
        // leave nothing posted under the id.
        SharedPreference.setBoolean(app, "SHOW_BATTERY_STATUS_NOTIFICATION", false);
        NotificationCenter.getInstance(app).showNotificationBatteryInformation();
        Phone.battery(3, 58, CHARGING, USB);
        assertNull(shadowOf(notificationManager()).getNotification(NotificationCenter.NOTIFICATION_ID));

        // the clean button: MainActivity with NOTIFICATION_CLEAN_ACTION -> HomeActivity.checkBundle -> OptimizeActivity
        content(notification).findViewById(R.id.btnClean).performClick();
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals("NOTIFICATION_CLEAN_ACTION", clean.getAction());
        Robolectric.buildActivity(MainActivity.class, clean).setup();
        // MainActivity forwards to HomeActivity, and that start is the next one queued.
        Intent homeIntent = shadowOf(app).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        List<String> startedForResult = new ArrayList<>();
        // Collects every start-for-result as component and request code, so a failure message
        // lists them all.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            startedForResult.add(started.intent.getComponent() + " " + started.requestCode);
        }
        assertTrue(startedForResult.toString(), startedForResult.contains(new ComponentName(app, OptimizeActivity.class) + " 1009"));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        Notification notification = shadowOf(notificationManager()).getNotification(NotificationCenter.NOTIFICATION_ID);
        assertNotNull("no battery status notification", notification);
        return notification;
    }

    private static int size(Notification notification) {
        // Serialises the remote views into a Parcel and measures its bytes, so views that gained
        // actions on each repost would show up as growth.
        Parcel parcel = Parcel.obtain();
        notification.contentView.writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    private View content(Notification notification) {
        // Inflates the remote views into a throwaway FrameLayout, so they can be read and clicked
        // like normal views.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** What the notification shows: status icon, percent, temperature, label and the countdown hh:mm. */
    private String shown(Notification notification) {
        View view = content(notification);
        ImageView icon = view.findViewById(R.id.imgBatteryStatus);
        // The icon is named by its resource entry name, so the string does not depend on generated
        // ids.
        return app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                + " " + text(view, R.id.tvBatteryPercent) + " " + text(view, R.id.tvBatteryTemperature)
                + " " + text(view, R.id.tvTimeRemaining) + " " + text(view, R.id.tvHours) + ":" + text(view, R.id.tvMinutes);
    }

    private static String text(View view, int id) {
        // Fails if the id is missing or the view is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
