/*
 * Checks the low-battery and full-battery alerts that follow battery-changed broadcasts once the
 * app is launched. It covers the dialog with its saved texts, colors, image, sound and vibration,
 * the showing and pending flags in shared preferences, the timed close, and the notifications
 * posted when dialogs are switched off. Each battery call sends a sticky intent, idles the main
 * looper so the receiver runs, and returns the latest dialog. An unchanged dialog object therefore
 * means no new dialog was shown.
 */
package velvarel.batteryalert.receiver;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.niw.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the battery receiver's low and full alerts. DialogAlert is instrumented so its clock moves with the looper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert.customview")
public class BatteryAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets tests look up posted notifications by id. The tests use 1166 for the low
     * alert and 1177 for the full alert.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private static Intent intent(int level, int status) {
        // The third argument is 0 only when discharging and 1 otherwise. The last two arguments
        // are the same for every intent.
        return AppLauncher.batteryIntent(level, status, status == BATTERY_STATUS_DISCHARGING ? 0 : 1, 312, 4100);
    }

    private Dialog battery(int level, int status) {
        app.sendStickyBroadcast(intent(level, status));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog can be one that is already dismissed, so callers compare it by
        // identity or check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void battery(int level, int status, Dialog expected) {
        // A null expected value asserts that no dialog has been shown at all yet.
        assertSame(expected, battery(level, status));
    }

    private boolean flag(String key) {
        return SharedPreference.getBoolean(app, key, false);
    }

    @Test
    public void lowBatteryShowsTheSavedDialogAndCancelHoldsItUntilCharging() throws Exception {
        // The launch at 57 % is above every level these tests alert at.
        AppLauncher.launch(intent(57, BATTERY_STATUS_DISCHARGING));
        File song = new File(app.getFilesDir(), "song.mp3");
        // An empty file is enough for the saved sound path to point at a real file.
        song.createNewFile();
        SharedPreference.set(app, "PREF_TEXT_TITLE_BATTERY_LOW", "Plug in");
        SharedPreference.set(app, "PREF_TEXT_BUTTON_OK_BATTERY_LOW", "Now");
        SharedPreference.setInt(app, "PREF_COLOR_TITLE_BATTERY_LOW", 0xffff0000);
        SharedPreference.setInt(app, "PREF_COLOR_BUTTON_BATTERY_LOW", 0xff00ff00);
        SharedPreference.set(app, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW", "file:///android_asset/battery_low_portrait.png");
        SharedPreference.set(app, "PREF_PATH_SOUND_BATTERY_LOW", song.getPath());
        List<MediaPlayer> players = new ArrayList<>();
        // Every source gets a 3000 ms duration and no preparation delay so the shadow player can
        // start. The create listener keeps each player for the checks below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Dialog dialog = battery(10, BATTERY_STATUS_DISCHARGING);

        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        // The title is the saved title text with the level added in parentheses.
        assertEquals("Plug in (10%)", text(dialog, R.id.tvTitle));
        assertEquals(app.getString(R.string.lbl_message_battery_low), text(dialog, R.id.tvMessage));
        assertEquals("Cancel", text(dialog, R.id.btnCancel));
        assertEquals("Now", text(dialog, R.id.btnOK));
        assertEquals(0xffff0000, ((TextView) dialog.findViewById(R.id.tvTitle)).getCurrentTextColor());
        assertEquals(0xff00ff00, ((TextView) dialog.findViewById(R.id.btnOK)).getCurrentTextColor());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgImageBelowMessage).getVisibility());
        assertTrue(players.get(0).isPlaying() && flag("PREF_SHOWING_ALERT_BATTERY_LOW"));
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(song)), shadowOf(players.get(0)).getDataSource());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        dialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel closes the dialog, stops the vibration and clears the showing flag. It also sets
        // the pending flag, which blocks a new dialog at 9 %.
        assertFalse(dialog.isShowing() || shadowOf(vibrator).isVibrating() || flag("PREF_SHOWING_ALERT_BATTERY_LOW"));
        assertTrue(flag("PREF_PENDING_ALERT_BATTERY_LOW"));
        battery(9, BATTERY_STATUS_DISCHARGING, dialog);

        battery(9, BATTERY_STATUS_CHARGING, dialog);
        // Charging clears the pending flag, so the next low level shows a fresh dialog.
        assertFalse(flag("PREF_PENDING_ALERT_BATTERY_LOW"));
        assertTrue(battery(8, BATTERY_STATUS_DISCHARGING).isShowing());
    }

    @Test
    public void unansweredLowDialogClosesAfterAMinuteAndAtTwoPercentWifiGoesOff() {
        AppLauncher.launch(intent(57, BATTERY_STATUS_DISCHARGING));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        Dialog dialog = battery(10, BATTERY_STATUS_DISCHARGING);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        // The dialog is still open after 59 s and closed by 61 s.
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing() || flag("PREF_SHOWING_ALERT_BATTERY_LOW"));
        // At 10 % the timed close leaves Wi-Fi on and posts nothing.
        assertTrue(wifi.isWifiEnabled() && notifications.getNotification(1166) == null);

        dialog = battery(2, BATTERY_STATUS_DISCHARGING);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // At 2 % the same timed close also turns Wi-Fi off and posts notification 1166.
        assertFalse(dialog.isShowing() || wifi.isWifiEnabled());
        assertNotNull(notifications.getNotification(1166));
    }

    @Test
    public void lowAlertKeepsToItsLevelItsSwitchesAndOneDialogAtATime() {
        AppLauncher.launch(intent(57, BATTERY_STATUS_DISCHARGING));
        // 15 % is not low enough to alert, and 10 % while charging does not alert either.
        battery(15, BATTERY_STATUS_DISCHARGING, null);
        battery(10, BATTERY_STATUS_CHARGING, null);
        SharedPreference.setBoolean(app, "SHOW_ALERT_BATTERY_LOW", false);
        battery(10, BATTERY_STATUS_DISCHARGING, null);
        assertNull(notifications.getNotification(1166));

        SharedPreference.setBoolean(app, "SHOW_ALERT_BATTERY_LOW", true);
        SharedPreference.setBoolean(app, "SHOW_ALERT_DIALOG_BATTERY_LOW", false);
        // With only the dialog switched off, the alert becomes notification 1166 and still sets
        // the pending flag.
        battery(14, BATTERY_STATUS_DISCHARGING, null);
        assertNotNull(notifications.getNotification(1166));
        assertTrue(flag("PREF_PENDING_ALERT_BATTERY_LOW"));
        manager.cancel(1166);
        battery(13, BATTERY_STATUS_DISCHARGING);
        // While the flag is pending, 13 % does not post the notification again after it was
        // cancelled.
        assertNull(notifications.getNotification(1166));

        SharedPreference.setBoolean(app, "SHOW_ALERT_DIALOG_BATTERY_LOW", true);
        battery(12, BATTERY_STATUS_CHARGING);
        // The inner call runs first: 11 % must show a new dialog, then 10 % must return that same
        // one.
        battery(10, BATTERY_STATUS_DISCHARGING, battery(11, BATTERY_STATUS_DISCHARGING));
        // Only one dialog was shown in the whole test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fullBatteryShowsTheFullDialogOnceUntilTheLevelFallsTwo() {
        AppLauncher.launch(intent(95, BATTERY_STATUS_CHARGING));
        Dialog dialog = battery(100, BATTERY_STATUS_FULL);
        assertEquals("Battery full (100%)", text(dialog, R.id.tvTitle));
        assertEquals("OK", text(dialog, R.id.btnOK));

        dialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flag("PREF_PENDING_ALERT_BATTERY_FULL"));
        battery(100, BATTERY_STATUS_FULL, dialog);
        battery(99, BATTERY_STATUS_DISCHARGING);
        // Falling one level from 100 keeps the full alert pending; falling to 98 clears it.
        assertTrue(flag("PREF_PENDING_ALERT_BATTERY_FULL"));
        battery(98, BATTERY_STATUS_DISCHARGING);
        assertFalse(flag("PREF_PENDING_ALERT_BATTERY_FULL"));
        // With the flag cleared, 100 % again shows a full dialog, the second one in this test.
        assertTrue(battery(100, BATTERY_STATUS_CHARGING).isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fullAlertNeedsItsExactLevelWhileChargingAndWithDialogsOffPostsTheNotification() {
        AppLauncher.launch(intent(80, BATTERY_STATUS_CHARGING));
        SharedPreference.setInt(app, "BATTERY_FULL_LEVEL", 90);
        SharedPreference.setBoolean(app, "SHOW_ALERT_DIALOG_BATTERY_FULL", false);
        battery(90, BATTERY_STATUS_FULL);
        battery(91, BATTERY_STATUS_CHARGING);
        battery(90, BATTERY_STATUS_DISCHARGING);
        // With the full level set to 90, neither status full at 90, charging at 91 nor discharging
        // at 90 posts notification 1177.
        assertNull(notifications.getNotification(1177));

        battery(90, BATTERY_STATUS_CHARGING, null);
        // Only charging at exactly 90 alerts; with dialogs off this is the notification.
        assertNotNull(notifications.getNotification(1177));
        assertTrue(flag("PREF_PENDING_ALERT_BATTERY_FULL"));
        manager.cancel(1177);

        SharedPreference.setBoolean(app, "SHOW_ALERT_BATTERY_FULL", false);
        // 87 % lies three below the full level, and with the full switch off the later 90 % charge
        // posts nothing.
        battery(87, BATTERY_STATUS_DISCHARGING);
        battery(90, BATTERY_STATUS_CHARGING);
        assertNull(notifications.getNotification(1177));
    }
}
