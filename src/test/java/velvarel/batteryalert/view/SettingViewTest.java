/*
 * Robolectric test of the Settings screen, opened on a HomeActivity launched with a discharging
 * battery intent. It flips six switches one by one and checks that each preference flips and that
 * notification 1188 gives way to 1199. It then drives the language dialog through chooseLanguage.
 * Cancelling changes nothing, while confirming stores vi_VN, finishes the activity and starts
 * MainActivity. The test runs that MainActivity itself and checks the locale of the HomeActivity
 * reached from it.
 */
package velvarel.batteryalert.view;

import android.app.*;
import android.content.*;
import android.os.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

    @Test
    public void switchesPersistAndTheChosenLanguageRestartsTheAppWithItsLocale() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppLauncher.launch(AppLauncher.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        home.menuSelected("SETTINGS");
        SettingView settings = home.settingView;
        // Starting state: notification 1188 is posted and 1199 is not.
        assertNotNull(notifications.getNotification(1188));
        assertNull(notifications.getNotification(1199));

        String[] keys = {"SHOW_BATTERY_STATUS_NOTIFICATION", "SHOW_OPTIONS_STATUS_NOTIFICATION", "SHOW_ALERT_BATTERY_LOW",
                "SHOW_ALERT_BATTERY_FULL", "SHOW_ALERT_DIALOG_BATTERY_LOW", "SHOW_ALERT_DIALOG_BATTERY_FULL"};
        int[] switches = {R.id.switchNotifications, R.id.switchNotificationOptions, R.id.switchAlertBatteryLow,
                R.id.switchAlertBatteryFull, R.id.switchShowAlertDialogBatteryLow, R.id.switchShowAlertDialogBatteryFull};
        for (int i = 0; i < switches.length; i++) {
            // The current value is read with the default the screen is assumed to use: false for
            // index 1 (SHOW_OPTIONS_STATUS_NOTIFICATION) and true for the rest. The check then
            // reads with before as its default, so a key that was never written fails the
            // assertion.
            boolean before = SharedPreference.getBoolean(app, keys[i], i != 1);
            settings.findViewById(switches[i]).performClick();
            assertEquals(keys[i], !before, SharedPreference.getBoolean(app, keys[i], before));
        }
        // With all six switches flipped, 1188 is removed and 1199 is posted; flipping back the
        // first two switches restores the starting pair.
        assertNull(notifications.getNotification(1188));
        assertNotNull(notifications.getNotification(1199));
        settings.findViewById(R.id.switchNotifications).performClick();
        settings.findViewById(R.id.switchNotificationOptions).performClick();
        assertNotNull(notifications.getNotification(1188));
        assertNull(notifications.getNotification(1199));

        // Vietnamese, then Cancel on the confirmation: nothing changes
        chooseLanguage(settings, 1, DialogAction.NEGATIVE);
        assertFalse(home.isFinishing());
        assertEquals("en_US", SharedPreference.get(app, "LANGUAGES_PREFERENCES", ""));

        // The same pick confirmed with OK stores vi_VN and finishes the current activity so that
        // the app can restart.
        chooseLanguage(settings, 1, DialogAction.POSITIVE);
        assertEquals("vi_VN", SharedPreference.get(app, "LANGUAGES_PREFERENCES", ""));
        assertTrue(home.isFinishing());
        // The restart intent is run through a fresh MainActivity, and the HomeActivity that
        // follows must carry vi_VN in its configuration and in LANGUAGES_DEFAULT.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        HomeActivity restarted = AppLauncher.openStarted(app);
        assertEquals("vi_VN", restarted.getResources().getConfiguration().locale.toString());
        assertEquals("vi_VN", SharedPreference.get(app, "LANGUAGES_DEFAULT", ""));
    }

    /**
     * Opens the language list, picks the row at position and presses OK. It then presses confirm
     * on the dialog shown most recently, which at that point is the confirmation and not the list,
     * so this order of steps is required. The first idle lets the list dialog appear. The last
     * idle runs any work posted after the choice, such as finishing the activity.
     */
    private static void chooseLanguage(SettingView settings, int position, DialogAction confirm) {
        settings.findViewById(R.id.btnSettingLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        languages.getRecyclerView().getChildAt(position).performClick();
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
