/*
 * Robolectric tests of the alert dialog settings screen, opened from Settings on a HomeActivity
 * whose battery intent gives 57%. Before each test, MediaStoreProvider is registered under the
 * authority media, every media player reports a 3000 ms duration with no preparation delay, and
 * each player created is collected in players. The helpers idle the main looper before taking the
 * latest dialog, then pick a row or press OK on it. One test covers levels, sounds, texts,
 * colours, previews and reset. One covers recording a sound under a chosen name. One covers images
 * taken from app assets, the gallery and the camera.
 */
package velvarel.batteryalert.view;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.niw.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import velvarel.batteryalert.AppLauncher;
import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: Settings -> alert dialog settings. The test plays the phone's media store, gallery and camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlertDialogViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener with every MediaPlayer made during a test, so the preview
     * checks can see whether a sound was started.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private HomeActivity home;
    private SettingsAlertDialogView view;

    @Before
    public void openFromSettings() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        home = AppLauncher.launch(AppLauncher.batteryIntent(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 312, 4100));
        home.menuSelected("SETTINGS");
        home.settingView.findViewById(R.id.btnSettingsAlertDialog).performClick();
        // Advances the main looper by 600 ms so that work posted by the click has run before
        // settingsAlertDialogView is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view = home.settingsAlertDialogView;
    }

    /**
     * Idling first matters because a dialog opened through posted work only becomes the latest
     * dialog after the looper runs.
     */
    private static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the section view so that a test can later reach its other controls, such as switches
     * and labels.
     */
    private View click(int section, int button) {
        View part = view.findViewById(section);
        part.findViewById(button).performClick();
        return part;
    }

    private static void pick(int position) {
        ((MaterialDialog) dialog()).getRecyclerView().getChildAt(position).performClick();
    }

    private static void confirm() {
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The default is ?, so an assertion of an empty string proves the key was written empty rather
     * than left missing.
     */
    private String pref(String key) {
        return SharedPreference.get(app, key, "?");
    }

    @Test
    public void chosenLevelsSoundsTextsAndColoursAreSavedShownInThePreviewAndReset() throws Exception {
        click(R.id.viewSettingsLevelBatteryLow, R.id.btnSettingAlertLevel);
        ((ListView) dialog().findViewById(R.id.lvLevels)).performItemClick(null, 19, 19);
        click(R.id.viewSettingsLevelBatteryFull, R.id.btnSettingAlertLevel);
        ((ListView) dialog().findViewById(R.id.lvLevels)).performItemClick(null, 10, 10);
        // Row 19 of the low list stores 20 and row 10 of the full list stores 90.
        assertEquals(20, SharedPreference.getInt(app, "BATTERY_LOW_LEVEL", 0));
        assertEquals(90, SharedPreference.getInt(app, "BATTERY_FULL_LEVEL", 0));

        View soundLow = click(R.id.viewSettingsSoundBatteryLow, R.id.btnSettingSound);
        pick(0);
        dialog().findViewById(R.id.btnChoose).performClick();
        assertEquals("content://media/internal/audio/media/1", pref("PREF_PATH_SOUND_BATTERY_LOW"));
        click(R.id.viewSettingsSoundBatteryFull, R.id.btnSettingSound);
        pick(1); // no music on the phone yet: a toast, no empty list
        String noSound = app.getString(R.string.lbl_alert_no_sound_found);
        // The search result arrives asynchronously, so the test polls up to 100 times at 20 ms
        // (about 2 s) until the toast or the ringtone list shows up.
        for (int i = 0; i < 100 && !noSound.equals(ShadowToast.getTextOfLatestToast()) && dialog().findViewById(R.id.lvRingtone) == null; i++) Thread.sleep(20);
        assertEquals(noSound, ShadowToast.getTextOfLatestToast());
        // An empty song.mp3 under Music is enough for the second search to find one file, labelled
        // song.mp3 (Memory).
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        View soundFull = click(R.id.viewSettingsSoundBatteryFull, R.id.btnSettingSound);
        pick(1);
        for (int i = 0; i < 100 && dialog().findViewById(R.id.lvRingtone) == null; i++) Thread.sleep(20);
        dialog().findViewById(R.id.btnChoose).performClick();
        assertEquals("song.mp3 (Memory)", text(soundFull, R.id.tvCurrentSound));
        // Flips sound off for low and vibration off for full; the previews below rely on this,
        // with low vibrating and creating no player, and full playing without vibrating.
        soundLow.findViewById(R.id.switchPlaySound).performClick();
        soundFull.findViewById(R.id.switchVibrate).performClick();

        View texts = view.findViewById(R.id.viewSettingsTitleAndMessageBatteryLow);
        View save = texts.findViewById(R.id.btnSaveTitle);
        ((EditText) texts.findViewById(R.id.etTitle)).setText("Plug me in");
        // The save button appears only after the text is edited and hides again once the text is
        // saved.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        assertEquals(View.GONE, save.getVisibility());
        assertEquals("Plug me in", pref("PREF_TEXT_TITLE_BATTERY_LOW"));
        ((EditText) texts.findViewById(R.id.etButtonCancel)).setText(" ");
        texts.findViewById(R.id.btnSaveButtonCancel).performClick();
        // A blank entry of one space is stored as an empty string; the preview later shows Cancel,
        // so empty text falls back to the default label.
        assertEquals("", pref("PREF_TEXT_BUTTON_CANCEL_BATTERY_LOW"));

        View colours = click(R.id.viewSettingsTextColorBatteryLow, R.id.btnSettingTitleColor);
        MaterialDialog chooser = (MaterialDialog) dialog();
        GridView colourGrid = chooser.getCustomView().findViewById(R.id.md_grid);
        colourGrid.getChildAt(3).performClick(); // a colour, then one of its shades
        colourGrid.getChildAt(2).performClick();
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        // The shade chosen in the grid is read back from its preference and must match both the
        // swatch background and the colour of the preview title.
        int colour = SharedPreference.getInt(app, "PREF_COLOR_TITLE_BATTERY_LOW", 0);
        assertEquals(colour, ((ColorDrawable) colours.findViewById(R.id.tvColorTitle).getBackground()).getColor());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Cleared so that only players created by the preview are counted.
        players.clear();
        view.findViewById(R.id.btnPreviewBatteryLow).performClick();
        Dialog preview = dialog();
        TextView title = preview.findViewById(R.id.tvTitle);
        // The saved title is shown with the current level from the launch intent: Plug me in +
        // (57%).
        assertEquals("Plug me in (57%)", title.getText().toString());
        assertEquals(colour, title.getCurrentTextColor());
        assertEquals("Cancel", text(preview.getWindow().getDecorView(), R.id.btnCancel));
        assertTrue(shadowOf(vibrator).isVibrating() && players.isEmpty());
        preview.findViewById(R.id.btnCancel).performClick();
        // Dismissing the preview with Cancel must leave no pending low alert behind.
        assertFalse(SharedPreference.getBoolean(app, "PREF_PENDING_ALERT_BATTERY_LOW", false));
        view.findViewById(R.id.btnPreviewBatteryFull).performClick();
        assertEquals("Battery full (57%)", text(dialog().getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(players.get(0).isPlaying() && !shadowOf(vibrator).isVibrating());

        view.findViewById(R.id.btnResetDefaultValueBatteryLow).performClick();
        // Reset asks for confirmation first. Afterwards the low title returns to Battery low, the
        // low level to 14, and sound is switched back on.
        confirm();
        assertEquals("Battery low", text(texts, R.id.etTitle));
        assertEquals(14, SharedPreference.getInt(app, "BATTERY_LOW_LEVEL", 0));
        assertTrue(((SwitchCompat) soundLow.findViewById(R.id.switchPlaySound)).isChecked());
        // Resetting the low settings leaves the full level alone, so Settings still ends its label
        // with 90%).
        home.onBackPressed(); // Settings shows the full level set here
        assertTrue(text(home.settingView, R.id.tvAlertBatteryFull).endsWith(" 90%)"));
    }

    @Test
    public void recordSoundIsTheThirdChoiceAndSavesTheRecordingUnderItsName() {
        for (String name : new String[]{"", null, "alarm"}) { // name cleared, suggested name kept, a name typed
            click(R.id.viewSettingsSoundBatteryLow, R.id.btnSettingSound);
            // The third entry of the sound chooser, at index 2, must be the record option.
            assertEquals(app.getString(R.string.lbl_record_sound), ((MaterialDialog) dialog()).getItems().get(2).toString());
            pick(2);
            Dialog recorder = dialog();
            View record = recorder.findViewById(R.id.btnRecord);
            record.performClick();
            recorder.findViewById(R.id.btnSaveAndUse).performClick();
            // After a single tap on Record, Save leaves the recorder open; the second tap is
            // needed before saving closes it.
            assertTrue(recorder.isShowing());
            record.performClick();
            EditText input = recorder.findViewById(R.id.etName);
            // The suggested name is kept before it is overwritten. It is expected for the empty
            // and null cases: "" gives <suggested>.3gp, null keeps the field unchanged, and alarm
            // gives alarm.3gp.
            String recording = input.getText().toString();
            if (name != null) input.setText(name);
            recorder.findViewById(R.id.btnSaveAndUse).performClick();
            String path = pref("PREF_PATH_SOUND_BATTERY_LOW");
            assertEquals((name == null || name.isEmpty() ? recording : name) + ".3gp", new File(path).getName());
            assertTrue(new File(path).exists() && !recorder.isShowing());
        }
    }

    @Test
    public void imagesComeFromTheAppTheGalleryAndTheCameraAndCanBeRemoved() throws Exception {
        View images = click(R.id.viewSettingsImagesBatteryLow, R.id.btnEmptySmallImageTitle);
        pick(0);
        RecyclerView grid = ((MaterialDialog) dialog()).getCustomView().findViewById(R.id.recyclerImages);
        // Row 0 selects the app's own images; grid item 1 maps to the asset
        // battery_low_portrait.png.
        grid.getChildAt(1).findViewById(R.id.imgImage).performClick();
        confirm();
        assertEquals("file:///android_asset/battery_low_portrait.png", pref("PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW"));
        assertEquals(View.VISIBLE, images.findViewById(R.id.imgSmallImageTitle).getVisibility());

        click(R.id.viewSettingsImagesBatteryFull, R.id.btnEmptyFullImageTitle);
        pick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1008, gallery.requestCode);
        MediaStoreProvider.data = "/sdcard/DCIM/cat.jpg";
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("/sdcard/DCIM/cat.jpg", pref("PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL"));
        // The authority no.provider is not registered, so the lookup finds no path and the earlier
        // value is kept.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.provider/7")));
        assertEquals("/sdcard/DCIM/cat.jpg", pref("PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL")); // no file behind it: kept

        click(R.id.viewSettingsImagesBatteryLow, R.id.btnEmptyImageBelowMessage);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA); // asked for first, the camera starts once granted
        pick(2);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(1004, shadowOf(home).getNextStartedActivityForResult().requestCode); // the request, not yet the camera
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer is delivered by hand with the same request code 1004; only then
        // does the camera start, with code 1007.
        home.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1007, camera.requestCode);
        // The camera's output path comes from its EXTRA_OUTPUT uri, and the file is created there
        // so that the result handler finds a real file.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.createNewFile();
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(photo.getPath(), pref("PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW"));

        // another screen's result (Optimize) leaves the images alone
        home.findViewById(R.id.btnOptimize).performClick();
        // Optimize's result comes back with null data and must not touch the image preferences.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), pref("PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW"));

        view.findViewById(R.id.btnPreviewBatteryLow).performClick();
        Dialog preview = dialog();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgImageSmallTitle).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgImageBelowMessage).getVisibility());

        images.findViewById(R.id.btnRemoveSmallImageTitle).performClick();
        // Removing an image asks for confirmation. It then stores an empty path and shows the
        // empty slot's button again.
        confirm();
        assertEquals("", pref("PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW"));
        assertEquals(View.VISIBLE, images.findViewById(R.id.btnEmptySmallImageTitle).getVisibility());
    }
}
