/*
 * Builds the settings screen for the two battery alerts, low and full, and stores every choice in
 * SharedPreference under one key per alert. The constructor inflates the layout and wires clicks.
 * Half a second later a posted task fills each control from stored values, and only then attaches
 * the text and switch listeners. onClick sends each button to a chooser dialog, first recording in
 * shared fields which alert and which slot the choice is for. The dialog callbacks read those
 * fields to pick the key, write the value and redraw the affected section. Recording and playback
 * state lives in fields shared by the record dialog and its helper methods.
 */
package velvarel.batteryalert.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;
import com.niw.utility.UtilLibs;

import java.io.File;
import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.adapter.ImageInAppAdapter;
import velvarel.batteryalert.adapter.MusicFileAdapter;
import velvarel.batteryalert.adapter.RingtoneAdapter;
import velvarel.batteryalert.model.Ringtone;
import velvarel.batteryalert.utils.CacheData;
import velvarel.batteryalert.utils.Constants;
import velvarel.batteryalert.utils.Utils;

public class SettingsAlertDialogView extends FrameLayout implements View.OnClickListener {

	/**
	 * The Context given to the constructor. Many paths cast it to HomeActivity, so this view has
	 * to be created with that activity.
	 */
	private Context context;

	/**
	 * Inflated layout that holds every control; getControls looks each one up from it.
	 */
	private View rootView;

	/**
	 * Which alert the next colour pick applies to. setColorForView treats
	 * "DIALOG_ALERT_BATTERY_LOW" as the low alert and any other value as the full alert. Its
	 * values are spelled differently from typeAlertDialog's.
	 */
	private String colorDialog = "DIALOG_ALERT_BATTERY_LOW";
	/**
	 * Which text part the next colour pick recolours: "TITLE", "MESSAGE" or "BUTTON". onClick sets
	 * it together with colorDialog.
	 */
	private String colorType = "TITLE";

	/**
	 * Which alert the current sound, image or recording choice belongs to. onClick sets it before
	 * opening a chooser, and the chooser's callbacks read it only when saving, so it must be set
	 * first. "DIALOG_BATTERY_LOW" selects the low keys and any other value the full keys.
	 */
	private String typeAlertDialog = "DIALOG_BATTERY_LOW";
	/**
	 * Which image slot setPathImagesDialog writes: "IMAGE_SMALL_TITLE", "IMAGE_FULL_TITLE" or
	 * "IMAGE_BELOW_MESSAGE".
	 */
	private String typeImageDialog = "IMAGE_SMALL_TITLE";
	/**
	 * Asset URLs offered in the in-app image grid. A grid position indexes straight into this
	 * list.
	 */
	private ArrayList<String> arrImageInApp = new ArrayList<>();

	/**
	 * Primary colour resolved from the theme, passed to the colour chooser as its preselected
	 * value.
	 */
	private int primaryPreselect;

	/**
	 * Alert levels in the same order as the labels in the level dialog, so a tapped position maps
	 * straight to a value. arrLowLevel holds 1 to 30 ascending and arrHighLevel holds 100 down to
	 * 70.
	 */
	private ArrayList<Integer> arrLowLevel = new ArrayList<>();
	private ArrayList<Integer> arrHighLevel = new ArrayList<>();

	private View layoutMain;
	private View btnBack;

	/**
	 * Recorder that exists between startRecordAudio and stopRecord. It is null when nothing is
	 * running, and stopRecord checks for that.
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * Player used to preview a recording. playAudio replaces it on each call.
	 */
	private MediaPlayer mediaPlayer;

	private View viewSettingsLevelBatteryLow;
	private View viewSettingsLevelBatteryFull;

	private View btnResetDefaultValueBatteryLow;
	private View btnResetDefaultValueBatteryFull;

	private View btnPreviewBatteryLow;
	private View btnPreviewBatteryFull;

	private TextView tvCurrentAlertLevelFull;
	private TextView tvCurrentAlertLevelLow;

	private View btnSettingAlertLevelFull;
	private View btnSettingAlertLevelLow;

	private View viewSettingsSoundBatteryLow;
	private View viewSettingsSoundBatteryFull;

	private TextView tvCurrentSoundLow;
	private TextView tvCurrentSoundFull;

	private View btnSettingSoundLow;
	private View btnSettingSoundFull;

	private SwitchCompat switchPlaySoundLow;
	private SwitchCompat switchPlaySoundFull;

	private SwitchCompat switchVibrateLow;
	private SwitchCompat switchVibrateFull;

	private View viewSettingsTextColorBatteryLow;
	private View viewSettingsTextColorBatteryFull;

	private TextView tvColorTitleLow;
	private TextView tvColorTitleFull;

	private View btnSettingTitleColorLow;
	private View btnSettingTitleColorFull;

	private TextView tvColorMessageLow;
	private TextView tvColorMessageFull;

	private View btnSettingMessageColorLow;
	private View btnSettingMessageColorFull;

	private TextView tvColorButtonLow;
	private TextView tvColorButtonFull;

	private View btnSettingButtonColorLow;
	private View btnSettingButtonColorFull;

	private View viewSettingsImagesBatteryLow;
	private View viewSettingsImagesBatteryFull;

	private RoundedImageView imgSmallImageTitleLow;
	private RoundedImageView imgSmallImageTitleFull;

	private RoundedImageView imgFullImageTitleLow;
	private RoundedImageView imgFullImageTitleFull;

	private RoundedImageView imgImageBelowMessageLow;
	private RoundedImageView imgImageBelowMessageFull;

	private View btnEmptySmallImageTitleLow;
	private View btnEmptySmallImageTitleFull;

	private View btnRemoveSmallImageTitleLow;
	private View btnRemoveSmallImageTitleFull;

	private View btnEmptyFullImageTitleLow;
	private View btnEmptyFullImageTitleFull;

	private View btnRemoveFullImageTitleLow;
	private View btnRemoveFullImageTitleFull;

	private View btnEmptyImageBelowMessageLow;
	private View btnEmptyImageBelowMessageFull;

	private View btnRemoveImageBelowMessageLow;
	private View btnRemoveImageBelowMessageFull;

	/**
	 * Record dialog state. recording is true while the microphone is capturing, recordDone once a
	 * capture has been stopped, and playing while a preview plays. showDialogRecordAudio resets
	 * all three for each new dialog.
	 */
	private boolean recording = false;
	private boolean recordDone = false;
	private boolean playing = false;

	/**
	 * Kept hidden until the delayed setup has filled it, so empty controls are never shown.
	 */
	private ScrollView scrollView;

	private View viewSettingsTitleAndMessageBatteryLow;
	private View viewSettingsTitleAndMessageBatteryFull;

	private EditText etTitleLow;
	private EditText etTitleFull;

	private EditText etMessageLow;
	private EditText etMessageFull;

	private EditText etButtonCancelLow;
	private EditText etButtonCancelFull;

	private EditText etButtonOkLow;
	private EditText etButtonOkFull;

	private View btnSaveTitleLow;
	private View btnSaveTitleFull;

	private View btnSaveMessageLow;
	private View btnSaveMessageFull;

	private View btnSaveButtonCancelLow;
	private View btnSaveButtonCancelFull;

	private View btnSaveButtonOkLow;
	private View btnSaveButtonOkFull;

	/**
	 * Last saved text for each edit box. The text watchers compare the box against these values to
	 * decide whether its Save button shows, so they must be updated whenever a value is saved or
	 * reloaded.
	 */
	private String titleLow;
	private String titleFull;

	private String messageLow;
	private String messageFull;

	private String buttonCancelLow;
	private String buttonCancelFull;

	private String buttonOKLow;
	private String buttonOKFull;


	/**
	 * This is the only constructor, so the view can't be inflated from XML, which needs a
	 * (Context, AttributeSet) one.
	 */
	public SettingsAlertDialogView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Inflates the layout, looks up the controls, points every button at this class's onClick,
	 * then builds the image and level lists. Filling the controls with stored values happens
	 * later, in the task that getControls posts.
	 */
	private void initView() {
		// Inflated without a parent and then added as the only child, so the XML root's layout
		// parameters are not applied against this FrameLayout.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_settings_alert_dialog, null);
		addView(rootView);

		// Must run before any listener is set, since every field used below is assigned there.
		getControls();

		// Setting a listener makes the background clickable, so taps on empty parts of the screen
		// are consumed by it. onClick has no branch for it, so those taps do nothing.
		layoutMain.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// Only buttons are registered here. The switches and edit boxes get their listeners in the
		// delayed setup, after their values are loaded.
		btnResetDefaultValueBatteryLow.setOnClickListener(this);
		btnResetDefaultValueBatteryFull.setOnClickListener(this);

		btnPreviewBatteryLow.setOnClickListener(this);
		btnPreviewBatteryFull.setOnClickListener(this);

		btnSettingAlertLevelLow.setOnClickListener(this);
		btnSettingSoundLow.setOnClickListener(this);

		btnSaveTitleLow.setOnClickListener(this);
		btnSaveMessageLow.setOnClickListener(this);
		btnSaveButtonCancelLow.setOnClickListener(this);
		btnSaveButtonOkLow.setOnClickListener(this);

		btnSettingTitleColorLow.setOnClickListener(this);
		btnSettingMessageColorLow.setOnClickListener(this);
		btnSettingButtonColorLow.setOnClickListener(this);

		btnRemoveSmallImageTitleLow.setOnClickListener(this);
		btnRemoveFullImageTitleLow.setOnClickListener(this);
		btnRemoveImageBelowMessageLow.setOnClickListener(this);

		btnEmptySmallImageTitleLow.setOnClickListener(this);
		btnEmptyFullImageTitleLow.setOnClickListener(this);
		btnEmptyImageBelowMessageLow.setOnClickListener(this);

		btnSettingAlertLevelFull.setOnClickListener(this);
		btnSettingSoundFull.setOnClickListener(this);

		btnSaveTitleFull.setOnClickListener(this);
		btnSaveMessageFull.setOnClickListener(this);
		btnSaveButtonCancelFull.setOnClickListener(this);
		btnSaveButtonOkFull.setOnClickListener(this);

		btnSettingTitleColorFull.setOnClickListener(this);
		btnSettingMessageColorFull.setOnClickListener(this);
		btnSettingButtonColorFull.setOnClickListener(this);

		btnRemoveSmallImageTitleFull.setOnClickListener(this);
		btnRemoveFullImageTitleFull.setOnClickListener(this);
		btnRemoveImageBelowMessageFull.setOnClickListener(this);

		btnEmptySmallImageTitleFull.setOnClickListener(this);
		btnEmptyFullImageTitleFull.setOnClickListener(this);
		btnEmptyImageBelowMessageFull.setOnClickListener(this);

		// Resolved once from the theme attribute and reused for every colour chooser.
		primaryPreselect = DialogUtils.resolveColor(context, R.attr.colorPrimary);

		// Builds the list that the in-app image grid reads later.
		getImagesInApp();

		// Fills the two level lists that the level dialog's item callback indexes by position.
		getHighLevel();
		getLowLevel();
	}


	/**
	 * Finds each control. The low and full sections reuse one child layout, so the same ids are
	 * looked up inside each section view to tell the two copies apart. Ends by scheduling the data
	 * fill.
	 */
	private void getControls() {
		layoutMain = rootView.findViewById(R.id.layoutMain);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		btnBack = rootView.findViewById(R.id.btnBack);

		btnResetDefaultValueBatteryLow = rootView.findViewById(R.id.btnResetDefaultValueBatteryLow);
		btnResetDefaultValueBatteryFull = rootView.findViewById(R.id.btnResetDefaultValueBatteryFull);

		btnPreviewBatteryLow = rootView.findViewById(R.id.btnPreviewBatteryLow);
		btnPreviewBatteryFull = rootView.findViewById(R.id.btnPreviewBatteryFull);

		// Section containers. Their children are found through them rather than through rootView,
		// because rootView.findViewById would always return the first copy of a repeated id.
		viewSettingsLevelBatteryLow = rootView.findViewById(R.id.viewSettingsLevelBatteryLow);
		viewSettingsSoundBatteryLow = rootView.findViewById(R.id.viewSettingsSoundBatteryLow);
		viewSettingsTitleAndMessageBatteryLow = rootView.findViewById(R.id.viewSettingsTitleAndMessageBatteryLow);
		viewSettingsTextColorBatteryLow = rootView.findViewById(R.id.viewSettingsTextColorBatteryLow);
		viewSettingsImagesBatteryLow = rootView.findViewById(R.id.viewSettingsImagesBatteryLow);


		viewSettingsLevelBatteryFull = rootView.findViewById(R.id.viewSettingsLevelBatteryFull);
		viewSettingsSoundBatteryFull = rootView.findViewById(R.id.viewSettingsSoundBatteryFull);
		viewSettingsTitleAndMessageBatteryFull = rootView.findViewById(R.id.viewSettingsTitleAndMessageBatteryFull);
		viewSettingsTextColorBatteryFull = rootView.findViewById(R.id.viewSettingsTextColorBatteryFull);
		viewSettingsImagesBatteryFull = rootView.findViewById(R.id.viewSettingsImagesBatteryFull);

		//viewSettingsLevelBatteryLow
		tvCurrentAlertLevelLow = (TextView) viewSettingsLevelBatteryLow.findViewById(R.id.tvCurrentAlertLevel);
		// Same ids as in the full section; only the parent view differs.
		btnSettingAlertLevelLow = viewSettingsLevelBatteryLow.findViewById(R.id.btnSettingAlertLevel);

		//viewSettingsSoundBatteryLow
		switchPlaySoundLow = (SwitchCompat) viewSettingsSoundBatteryLow.findViewById(R.id.switchPlaySound);
		// The vibrate and sound switches get no listener here; setSwitchListener adds them after
		// their checked state is loaded.
		switchVibrateLow = (SwitchCompat) viewSettingsSoundBatteryLow.findViewById(R.id.switchVibrate);
		tvCurrentSoundLow = (TextView) viewSettingsSoundBatteryLow.findViewById(R.id.tvCurrentSound);
		btnSettingSoundLow = viewSettingsSoundBatteryLow.findViewById(R.id.btnSettingSound);

		//viewSettingsTitleAndMessageBatteryLow
		etTitleLow = (EditText) viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.etTitle);
		etMessageLow = (EditText) viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.etMessage);
		etButtonCancelLow = (EditText) viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.etButtonCancel);
		etButtonOkLow = (EditText) viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.etButtonOk);

		// Save buttons start hidden in setViewSettingTitleAndMessage and appear only when the
		// matching text differs from what was stored.
		btnSaveTitleLow = viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.btnSaveTitle);
		btnSaveMessageLow = viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.btnSaveMessage);
		btnSaveButtonCancelLow = viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.btnSaveButtonCancel);
		btnSaveButtonOkLow = viewSettingsTitleAndMessageBatteryLow.findViewById(R.id.btnSaveButtonOk);

		//viewSettingsTextColorBatteryLow
		tvColorTitleLow = (TextView) viewSettingsTextColorBatteryLow.findViewById(R.id.tvColorTitle);
		tvColorMessageLow = (TextView) viewSettingsTextColorBatteryLow.findViewById(R.id.tvColorMessage);
		tvColorButtonLow = (TextView) viewSettingsTextColorBatteryLow.findViewById(R.id.tvColorButton);

		btnSettingTitleColorLow = viewSettingsTextColorBatteryLow.findViewById(R.id.btnSettingTitleColor);
		btnSettingMessageColorLow = viewSettingsTextColorBatteryLow.findViewById(R.id.btnSettingMessageColor);
		btnSettingButtonColorLow = viewSettingsTextColorBatteryLow.findViewById(R.id.btnSettingButtonColor);

		//viewSettingsImagesBatteryLow
		imgSmallImageTitleLow = (RoundedImageView) viewSettingsImagesBatteryLow.findViewById(R.id.imgSmallImageTitle);
		imgFullImageTitleLow = (RoundedImageView) viewSettingsImagesBatteryLow.findViewById(R.id.imgFullImageTitle);
		imgImageBelowMessageLow = (RoundedImageView) viewSettingsImagesBatteryLow.findViewById(R.id.imgImageBelowMessage);

		btnRemoveSmallImageTitleLow = viewSettingsImagesBatteryLow.findViewById(R.id.btnRemoveSmallImageTitle);
		btnRemoveFullImageTitleLow = viewSettingsImagesBatteryLow.findViewById(R.id.btnRemoveFullImageTitle);
		btnRemoveImageBelowMessageLow = viewSettingsImagesBatteryLow.findViewById(R.id.btnRemoveImageBelowMessage);

		btnEmptySmallImageTitleLow = viewSettingsImagesBatteryLow.findViewById(R.id.btnEmptySmallImageTitle);
		btnEmptyFullImageTitleLow = viewSettingsImagesBatteryLow.findViewById(R.id.btnEmptyFullImageTitle);
		btnEmptyImageBelowMessageLow = viewSettingsImagesBatteryLow.findViewById(R.id.btnEmptyImageBelowMessage);

		//viewSettingsLevelBatteryFull
		tvCurrentAlertLevelFull = (TextView) viewSettingsLevelBatteryFull.findViewById(R.id.tvCurrentAlertLevel);
		btnSettingAlertLevelFull = viewSettingsLevelBatteryFull.findViewById(R.id.btnSettingAlertLevel);

		//viewSettingsSoundBatteryFull
		switchPlaySoundFull = (SwitchCompat) viewSettingsSoundBatteryFull.findViewById(R.id.switchPlaySound);
		switchVibrateFull = (SwitchCompat) viewSettingsSoundBatteryFull.findViewById(R.id.switchVibrate);
		tvCurrentSoundFull = (TextView) viewSettingsSoundBatteryFull.findViewById(R.id.tvCurrentSound);
		btnSettingSoundFull = viewSettingsSoundBatteryFull.findViewById(R.id.btnSettingSound);

		//viewSettingsTitleAndMessageBatteryFull
		etTitleFull = (EditText) viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.etTitle);
		etMessageFull = (EditText) viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.etMessage);
		etButtonCancelFull = (EditText) viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.etButtonCancel);
		etButtonOkFull = (EditText) viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.etButtonOk);

		btnSaveTitleFull = viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.btnSaveTitle);
		btnSaveMessageFull = viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.btnSaveMessage);
		btnSaveButtonCancelFull = viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.btnSaveButtonCancel);
		btnSaveButtonOkFull = viewSettingsTitleAndMessageBatteryFull.findViewById(R.id.btnSaveButtonOk);


		//viewSettingsTextColorBatteryFull
		tvColorTitleFull = (TextView) viewSettingsTextColorBatteryFull.findViewById(R.id.tvColorTitle);
		tvColorMessageFull = (TextView) viewSettingsTextColorBatteryFull.findViewById(R.id.tvColorMessage);
		tvColorButtonFull = (TextView) viewSettingsTextColorBatteryFull.findViewById(R.id.tvColorButton);

		btnSettingTitleColorFull = viewSettingsTextColorBatteryFull.findViewById(R.id.btnSettingTitleColor);
		btnSettingMessageColorFull = viewSettingsTextColorBatteryFull.findViewById(R.id.btnSettingMessageColor);
		btnSettingButtonColorFull = viewSettingsTextColorBatteryFull.findViewById(R.id.btnSettingButtonColor);

		//viewSettingsImagesBatteryFull
		imgSmallImageTitleFull = (RoundedImageView) viewSettingsImagesBatteryFull.findViewById(R.id.imgSmallImageTitle);
		imgFullImageTitleFull = (RoundedImageView) viewSettingsImagesBatteryFull.findViewById(R.id.imgFullImageTitle);
		imgImageBelowMessageFull = (RoundedImageView) viewSettingsImagesBatteryFull.findViewById(R.id.imgImageBelowMessage);

		btnRemoveSmallImageTitleFull = viewSettingsImagesBatteryFull.findViewById(R.id.btnRemoveSmallImageTitle);
		btnRemoveFullImageTitleFull = viewSettingsImagesBatteryFull.findViewById(R.id.btnRemoveFullImageTitle);
		btnRemoveImageBelowMessageFull = viewSettingsImagesBatteryFull.findViewById(R.id.btnRemoveImageBelowMessage);

		btnEmptySmallImageTitleFull = viewSettingsImagesBatteryFull.findViewById(R.id.btnEmptySmallImageTitle);
		btnEmptyFullImageTitleFull = viewSettingsImagesBatteryFull.findViewById(R.id.btnEmptyFullImageTitle);
		btnEmptyImageBelowMessageFull = viewSettingsImagesBatteryFull.findViewById(R.id.btnEmptyImageBelowMessage);

		// Hides the form and shows a progress dialog, then fills the form 500 ms later through a
		// Handler on the calling thread's looper. The progress dialog is dismissed inside the same
		// task.
		scrollView.setVisibility(View.GONE);
		Utils.showIndeterminateProgressDialog(context, true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.setVisibility(View.VISIBLE);
				// Values are loaded before the listeners are attached. Otherwise setChecked and
				// setText would fire them during loading, writing every switch back to storage and
				// toggling Save buttons.
				setDataForViews();
				setTextChangeListener();
				setSwitchListener();
				// Resets the scroll to the top once the filled form is visible.
				scrollView.smoothScrollTo(0, 0);
				Utils.dismissCurrentIndeterminateProgressDialog();
			}
		}, 500);
	}

	private void getImagesInApp() {
		arrImageInApp.clear();
		arrImageInApp.add("file:///android_asset/battery_low_landscape.png");
		arrImageInApp.add("file:///android_asset/battery_low_portrait.png");
		arrImageInApp.add("file:///android_asset/battery_full_landscape.png");
	}

	/**
	 * Thirty values, 1 to 30, matching the low labels in showDialogChooseLevel position for
	 * position. For example, position 4 stores 5.
	 */
	private void getLowLevel() {
		arrLowLevel.clear();
		for (int i = 1; i <= 30; i++) {
			arrLowLevel.add(i);
		}
	}

	/**
	 * Fills arrHighLevel with 31 values from 100 down to 70, in the same order as the full labels.
	 * Position 0 is 100 and position 30 is 70.
	 */
	private void getHighLevel() {
		arrLowLevel.clear();
		for (int i = 100; i >= 70; i--) {
			arrHighLevel.add(i);
		}
	}

	/**
	 * Hides all three views in each of the six image slots (three kinds for each alert), so
	 * setViewSettingsImages can then turn on exactly one state per slot.
	 */
	private void hiddenViewsSettingsImages() {
		btnEmptySmallImageTitleLow.setVisibility(GONE);
		btnEmptySmallImageTitleFull.setVisibility(GONE);
		btnEmptyFullImageTitleLow.setVisibility(GONE);
		btnEmptyFullImageTitleFull.setVisibility(GONE);
		btnEmptyImageBelowMessageLow.setVisibility(GONE);
		btnEmptyImageBelowMessageFull.setVisibility(GONE);

		btnRemoveSmallImageTitleLow.setVisibility(GONE);
		btnRemoveSmallImageTitleFull.setVisibility(GONE);
		btnRemoveFullImageTitleLow.setVisibility(GONE);
		btnRemoveFullImageTitleFull.setVisibility(GONE);
		btnRemoveImageBelowMessageLow.setVisibility(GONE);
		btnRemoveImageBelowMessageFull.setVisibility(GONE);

		imgSmallImageTitleLow.setVisibility(GONE);
		imgSmallImageTitleFull.setVisibility(GONE);
		imgFullImageTitleLow.setVisibility(GONE);
		imgFullImageTitleFull.setVisibility(GONE);
		imgImageBelowMessageLow.setVisibility(GONE);
		imgImageBelowMessageFull.setVisibility(GONE);
	}

	/**
	 * Each switch writes its own boolean key as soon as it flips; there is no separate save step.
	 * This must only run after the switches have been set from storage.
	 */
	private void setSwitchListener() {
		switchPlaySoundLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreference.setBoolean(context, "PREF_PLAY_SOUND_BATTERY_LOW", isChecked);
			}
		});

		switchPlaySoundFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreference.setBoolean(context, "PREF_PLAY_SOUND_BATTERY_FULL", isChecked);
			}
		});

		switchVibrateLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreference.setBoolean(context, "PREF_VIBRATE_BATTERY_LOW", isChecked);
			}
		});

		switchVibrateFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreference.setBoolean(context, "PREF_VIBRATE_BATTERY_FULL", isChecked);
			}
		});
	}

	/**
	 * Redraws both alerts' sections from stored values, using defaults for unset keys. Sound and
	 * vibrate default to on; colours default to the black, semi-transparent black and primary
	 * resources. Reset also calls this after the listeners exist, so setChecked fires them and
	 * writes the values just read back to storage.
	 */
	public void setDataForViews() {

		int defaultColorTitle = context.getResources().getColor(R.color.black);
		int defaultColorMessage = context.getResources().getColor(R.color.black_semi_transparent);
		int defaultColorButton = context.getResources().getColor(R.color.colorPrimary);

		// Label format is "(" + label + level + "%)". With no stored value,
		// Constants.DEFAULT_LOW_LEVEL is shown, and the full alert uses DEFAULT_FULL_LEVEL.
		tvCurrentAlertLevelLow.setText("(" + context.getString(R.string.lbl_current_level_settings) + SharedPreference.getInt(context, "BATTERY_LOW_LEVEL", Constants.DEFAULT_LOW_LEVEL) + "%)");
		tvCurrentAlertLevelFull.setText("(" + context.getString(R.string.lbl_current_level_settings) + SharedPreference.getInt(context, "BATTERY_FULL_LEVEL", Constants.DEFAULT_FULL_LEVEL) + "%)");

		// Both switches default to on when nothing is stored.
		switchPlaySoundLow.setChecked(SharedPreference.getBoolean(context, "PREF_PLAY_SOUND_BATTERY_LOW", true));
		switchPlaySoundFull.setChecked(SharedPreference.getBoolean(context, "PREF_PLAY_SOUND_BATTERY_FULL", true));

		switchVibrateLow.setChecked(SharedPreference.getBoolean(context, "PREF_VIBRATE_BATTERY_LOW", true));
		switchVibrateFull.setChecked(SharedPreference.getBoolean(context, "PREF_VIBRATE_BATTERY_FULL", true));

		// Sound names and texts are loaded before the colour swatches; the order among these
		// sections doesn't matter, as each reads its own keys.
		setViewSettingsSound();

		setViewSettingTitleAndMessage();

		// Stored colours are shown as the background of the swatch TextViews, not as their text
		// colour.
		tvColorTitleLow.setBackgroundColor(SharedPreference.getInt(context, "PREF_COLOR_TITLE_BATTERY_LOW", defaultColorTitle));
		tvColorTitleFull.setBackgroundColor(SharedPreference.getInt(context, "PREF_COLOR_TITLE_BATTERY_FULL", defaultColorTitle));

		tvColorMessageLow.setBackgroundColor(SharedPreference.getInt(context, "PREF_COLOR_MESSAGE_BATTERY_LOW", defaultColorMessage));
		tvColorMessageFull.setBackgroundColor(SharedPreference.getInt(context, "PREF_COLOR_MESSAGE_BATTERY_FULL", defaultColorMessage));

		tvColorButtonLow.setBackgroundColor(SharedPreference.getInt(context, "PREF_COLOR_BUTTON_BATTERY_LOW", defaultColorButton));
		tvColorButtonFull.setBackgroundColor(SharedPreference.getInt(context, "PREF_COLOR_BUTTON_BATTERY_FULL", defaultColorButton));

		// Runs last and resets every image slot's visibility, so stale views from an earlier call
		// never remain visible.
		setViewSettingsImages();
	}


	private void setViewSettingsSound() {
		// Used for either alert when no sound was ever stored for it.
		String defaultRingtone = Utils.getDefaultRingtone(context);

		String soundBatteryLow = SharedPreference.get(context, "PREF_PATH_SOUND_BATTERY_LOW", defaultRingtone);
		String soundBatteryFull = SharedPreference.get(context, "PREF_PATH_SOUND_BATTERY_FULL", defaultRingtone);

		if (soundBatteryLow.contains("content://")) {
			soundBatteryLow = Utils.getNameRingtone(context, soundBatteryLow);
		} else {
			try {
				// new File only wraps the string and does not touch the disk, so a path to a
				// deleted file still shows its name.
				File file = new File(soundBatteryLow);
				soundBatteryLow = file.getName() + " (Memory)";
			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}

		if (soundBatteryFull.contains("content://")) {
			soundBatteryFull = Utils.getNameRingtone(context, soundBatteryFull);
		} else {
			try {
				File file = new File(soundBatteryFull);
				soundBatteryFull = file.getName() + " (Memory)";
			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}

		// Shows the converted names only; the stored value itself is not changed.
		tvCurrentSoundLow.setText(soundBatteryLow);
		tvCurrentSoundFull.setText(soundBatteryFull);
	}

	/**
	 * Reloads the cached saved texts, hides all eight Save buttons, then puts the texts into the
	 * edit boxes. The caches are updated before setText, so any watcher that fires compares equal
	 * and its Save button stays hidden.
	 */
	private void setViewSettingTitleAndMessage() {
		// An unset key reads as an empty string, and the edit box then starts empty.
		titleLow = SharedPreference.get(context, "PREF_TEXT_TITLE_BATTERY_LOW", "");
		titleFull = SharedPreference.get(context, "PREF_TEXT_TITLE_BATTERY_FULL", "");
		messageLow = SharedPreference.get(context, "PREF_TEXT_MESSAGE_BATTERY_LOW", "");
		messageFull = SharedPreference.get(context, "PREF_TEXT_MESSAGE_BATTERY_FULL", "");
		buttonCancelLow = SharedPreference.get(context, "PREF_TEXT_BUTTON_CANCEL_BATTERY_LOW", "");
		buttonCancelFull = SharedPreference.get(context, "PREF_TEXT_BUTTON_CANCEL_BATTERY_FULL", "");
		buttonOKLow = SharedPreference.get(context, "PREF_TEXT_BUTTON_OK_BATTERY_LOW", "");
		buttonOKFull = SharedPreference.get(context, "PREF_TEXT_BUTTON_OK_BATTERY_FULL", "");
		// Hidden explicitly because, before the watchers exist, setText doesn't trigger the
		// visibility logic.
		btnSaveTitleLow.setVisibility(GONE);
		btnSaveTitleFull.setVisibility(GONE);
		btnSaveMessageLow.setVisibility(GONE);
		btnSaveMessageFull.setVisibility(GONE);
		btnSaveButtonCancelLow.setVisibility(GONE);
		btnSaveButtonCancelFull.setVisibility(GONE);
		btnSaveButtonOkLow.setVisibility(GONE);
		btnSaveButtonOkFull.setVisibility(GONE);

		etTitleLow.setText(titleLow);
		etTitleFull.setText(titleFull);

		etMessageLow.setText(messageLow);
		etMessageFull.setText(messageFull);

		etButtonCancelLow.setText(buttonCancelLow);
		etButtonCancelFull.setText(buttonCancelFull);

		etButtonOkLow.setText(buttonOKLow);
		etButtonOkFull.setText(buttonOKFull);
	}

	/**
	 * Adds one watcher per edit box. Its Save button shows only while the trimmed text differs
	 * from the last saved value, so typing a change and then undoing it hides the button again.
	 * Leading or trailing spaces never count as a change.
	 */
	private void setTextChangeListener() {
		etTitleLow.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Title comparison is case-sensitive: saved "Low battery" edited to "low battery"
				// shows Save.
				if (!etTitleLow.getText().toString().trim().equals(titleLow)) {
					btnSaveTitleLow.setVisibility(View.VISIBLE);
				} else {
					btnSaveTitleLow.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etTitleFull.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!etTitleFull.getText().toString().trim().equals(titleFull)) {
					btnSaveTitleFull.setVisibility(View.VISIBLE);
				} else {
					btnSaveTitleFull.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etMessageLow.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Message comparison is also case-sensitive, like the title's.
				if (!etMessageLow.getText().toString().trim().equals(messageLow)) {
					btnSaveMessageLow.setVisibility(View.VISIBLE);
				} else {
					btnSaveMessageLow.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etMessageFull.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!etMessageFull.getText().toString().trim().equals(messageFull)) {
					btnSaveMessageFull.setVisibility(View.VISIBLE);
				} else {
					btnSaveMessageFull.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etButtonCancelLow.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Button labels compare with equalsIgnoreCase, so saved "OK" edited to "ok" shows
				// no Save button.
				if (!etButtonCancelLow.getText().toString().trim().equalsIgnoreCase(buttonCancelLow)) {
					btnSaveButtonCancelLow.setVisibility(View.VISIBLE);
				} else {
					btnSaveButtonCancelLow.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etButtonCancelFull.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!etButtonCancelFull.getText().toString().trim().equalsIgnoreCase(buttonCancelFull)) {
					btnSaveButtonCancelFull.setVisibility(View.VISIBLE);
				} else {
					btnSaveButtonCancelFull.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etButtonOkLow.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!etButtonOkLow.getText().toString().trim().equalsIgnoreCase(buttonOKLow)) {
					btnSaveButtonOkLow.setVisibility(View.VISIBLE);
				} else {
					btnSaveButtonOkLow.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etButtonOkFull.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!etButtonOkFull.getText().toString().trim().equalsIgnoreCase(buttonOKFull)) {
					btnSaveButtonOkFull.setVisibility(View.VISIBLE);
				} else {
					btnSaveButtonOkFull.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Hides every slot first, then checks each of the six stored path keys. A non-empty path shows
	 * the image and its remove button; an empty one shows the add button. The empty string is the
	 * "no image" marker that showDialogConfirmRemoveImage writes.
	 */
	private void setViewSettingsImages() {
		hiddenViewsSettingsImages();

		if (!SharedPreference.get(context, "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW", "").isEmpty()) {
			// Picasso loads asynchronously, so the picture may appear a moment after the view is
			// made visible.
			Utils.displayImageWithPicasso(context, SharedPreference.get(context, "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW", ""), imgSmallImageTitleLow);

			imgSmallImageTitleLow.setVisibility(View.VISIBLE);
			btnRemoveSmallImageTitleLow.setVisibility(View.VISIBLE);
		} else {
			// An empty slot offers only the add button, which opens showDialogChooseImages for
			// this slot.
			btnEmptySmallImageTitleLow.setVisibility(View.VISIBLE);
		}

		if (!SharedPreference.get(context, "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_FULL", "").isEmpty()) {
			Utils.displayImageWithPicasso(context, SharedPreference.get(context, "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_FULL", ""), imgSmallImageTitleFull);

			imgSmallImageTitleFull.setVisibility(View.VISIBLE);
			btnRemoveSmallImageTitleFull.setVisibility(View.VISIBLE);
		} else {
			btnEmptySmallImageTitleFull.setVisibility(View.VISIBLE);
		}

		if (!SharedPreference.get(context, "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_LOW", "").isEmpty()) {
			Utils.displayImageWithPicasso(context, SharedPreference.get(context, "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_LOW", ""), imgFullImageTitleLow);

			imgFullImageTitleLow.setVisibility(View.VISIBLE);
			btnRemoveFullImageTitleLow.setVisibility(View.VISIBLE);
		} else {
			btnEmptyFullImageTitleLow.setVisibility(View.VISIBLE);
		}

		if (!SharedPreference.get(context, "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL", "").isEmpty()) {
			Utils.displayImageWithPicasso(context, SharedPreference.get(context, "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL", ""), imgFullImageTitleFull);

			imgFullImageTitleFull.setVisibility(View.VISIBLE);
			btnRemoveFullImageTitleFull.setVisibility(View.VISIBLE);
		} else {
			btnEmptyFullImageTitleFull.setVisibility(View.VISIBLE);
		}

		if (!SharedPreference.get(context, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW", "").isEmpty()) {
			Utils.displayImageWithPicasso(context, SharedPreference.get(context, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW", ""), imgImageBelowMessageLow);

			imgImageBelowMessageLow.setVisibility(View.VISIBLE);
			btnRemoveImageBelowMessageLow.setVisibility(View.VISIBLE);
		} else {
			btnEmptyImageBelowMessageLow.setVisibility(View.VISIBLE);
		}

		if (!SharedPreference.get(context, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL", "").isEmpty()) {
			Utils.displayImageWithPicasso(context, SharedPreference.get(context, "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL", ""), imgImageBelowMessageFull);

			imgImageBelowMessageFull.setVisibility(View.VISIBLE);
			btnRemoveImageBelowMessageFull.setVisibility(View.VISIBLE);
		} else {
			btnEmptyImageBelowMessageFull.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the material-dialogs colour chooser, preselecting the theme's primary colour. The
	 * builder takes the hosting activity, which receives the chosen colour. This method does
	 * nothing with the result; setColorForView applies it using colorDialog and colorType.
	 */
	public void showColorChooserPrimary() {
		new ColorChooserDialog.Builder((HomeActivity) context, R.string.lbl_color_palette)
				.titleSub(R.string.lbl_colors)
				.preselect(primaryPreselect)
				.show();
	}

	/**
	 * Applies a picked colour to the slot named by colorType and colorDialog: it paints that
	 * swatch and stores the colour under the matching key. For example, colorType "MESSAGE" with
	 * colorDialog "DIALOG_ALERT_BATTERY_FULL" writes PREF_COLOR_MESSAGE_BATTERY_FULL and repaints
	 * tvColorMessageFull.
	 */
	public void setColorForView(int colorSelected) {
		String key = "";
		if (colorType.equals("TITLE")) {
			if (colorDialog.equals("DIALOG_ALERT_BATTERY_LOW")) {
				key = "PREF_COLOR_TITLE_BATTERY_LOW";
				tvColorTitleLow.setBackgroundColor(colorSelected);
			} else {
				key = "PREF_COLOR_TITLE_BATTERY_FULL";
				tvColorTitleFull.setBackgroundColor(colorSelected);
			}
		}

		if (colorType.equals("MESSAGE")) {
			if (colorDialog.equals("DIALOG_ALERT_BATTERY_LOW")) {
				key = "PREF_COLOR_MESSAGE_BATTERY_LOW";
				tvColorMessageLow.setBackgroundColor(colorSelected);
			} else {
				key = "PREF_COLOR_MESSAGE_BATTERY_FULL";
				tvColorMessageFull.setBackgroundColor(colorSelected);
			}
		}

		if (colorType.equals("BUTTON")) {
			if (colorDialog.equals("DIALOG_ALERT_BATTERY_LOW")) {
				key = "PREF_COLOR_BUTTON_BATTERY_LOW";
				tvColorButtonLow.setBackgroundColor(colorSelected);
			} else {
				key = "PREF_COLOR_BUTTON_BATTERY_FULL";
				tvColorButtonFull.setBackgroundColor(colorSelected);
			}
		}

		// The int colour is stored as is, alpha included. setDataForViews reads it back under the
		// same key.
		SharedPreference.setInt(context, key, colorSelected);
	}

	/**
	 * Asks for confirmation before clearing one image key; key is the full preference name passed
	 * by onClick. On Remove it stores an empty string, which setViewSettingsImages treats as no
	 * image, and then redraws every slot.
	 */
	private void showDialogConfirmRemoveImage(final String key) {
		// The font is loaded from assets each time a dialog opens and is used for both the title
		// and the content.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");

		new MaterialDialog.Builder(context).typeface(typeface, typeface)
				.content(R.string.lbl_confirm_remove_images)
				.positiveText(R.string.lbl_remove)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						SharedPreference.set(context, key, "");
						setViewSettingsImages();
					}
				})
				.negativeText(R.string.lbl_cancel)
				.show();
	}

	/**
	 * Offers three image sources for the slot chosen in onClick: position 0 is the in-app grid, 1
	 * the gallery picker and 2 the camera. The camera opens only when checkAccessCameraPermission
	 * returns true; otherwise that tap does nothing here.
	 */
	private void showDialogChooseImages() {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");

		new MaterialDialog.Builder(context).typeface(typeface, typeface)
				.items(R.array.choose_images)
				.itemsGravity(GravityEnum.CENTER)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
						if (position == 0) {
							showDialogGridImagesInApp();
						} else if (position == 1) {
							chooseImageFromSDCard();
						} else if (position == 2 && ((HomeActivity) context).checkAccessCameraPermission()) {
							captureImage();
						}
					}
				})
				.show();
	}

	/**
	 * Starts the camera app with EXTRA_OUTPUT pointing at a new file, so the photo is written
	 * there. The file's URI is kept in the CacheData singleton rather than in a local, so it can
	 * still be reached after the REQUEST_CODE_OPEN_CAMERA result arrives at the activity.
	 */
	public void captureImage() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final File file = Utils.getNextFileName();
		CacheData.getInstance().setmImageCaptureUri(Uri.fromFile(file));
		try {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					CacheData.getInstance().getmImageCaptureUri());
			intent.putExtra("return-data", true);

			((HomeActivity) context).startActivityForResult(intent, Constants.REQUEST_CODE_OPEN_CAMERA);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Opens a chooser over the image-pick action on external media. The pick comes back to
	 * HomeActivity under REQUEST_CODE_CHOOSE_IMAGE_GALLERY. Any failure while building or starting
	 * the intent is only logged.
	 */
	public void chooseImageFromSDCard() {
		try {
			final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Restricts the pick to image MIME types.
			photoPickerIntent.setType("image/*");
			((HomeActivity) context).startActivityForResult(Intent.createChooser(photoPickerIntent, context.getString(R.string.lbl_select_file)), Constants.REQUEST_CODE_CHOOSE_IMAGE_GALLERY);
		} catch (final Exception e) {
			DebugLog.loge(e);
			e.printStackTrace();
		}
	}

	/**
	 * Shows arrImageInApp in a three-column grid inside a dialog. On Select, the adapter's
	 * selected index picks the path, and setPathImagesDialog stores it for the slot in
	 * typeAlertDialog and typeImageDialog.
	 */
	private void showDialogGridImagesInApp() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_grid_image_in_app, null);

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerImages);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 3);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		final ImageInAppAdapter adapter = new ImageInAppAdapter(context, arrImageInApp);
		recyclerView.setAdapter(adapter);

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");

		new MaterialDialog.Builder(context).typeface(typeface, typeface)
				.customView(view, true)
				.positiveText(R.string.lbl_select)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						try {
							// If the index is outside the list, get throws; the catch logs it and
							// nothing is saved.
							String path = arrImageInApp.get(adapter.getSelectPosition());
							setPathImagesDialog(path);
						} catch (Exception e) {
							DebugLog.loge(e);
						}
					}
				})
				.negativeText(R.string.lbl_cancel)
				.show();
	}

	/**
	 * Maps typeImageDialog and typeAlertDialog to one of six path keys, stores path there, then
	 * redraws the image slots. For example, "IMAGE_BELOW_MESSAGE" with "DIALOG_BATTERY_FULL"
	 * writes PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL.
	 */
	public void setPathImagesDialog(String path) {
		String key = "";
		if (typeImageDialog.equals("IMAGE_SMALL_TITLE")) {
			if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
				key = "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW";
			} else {
				key = "PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_FULL";
			}
		}

		if (typeImageDialog.equals("IMAGE_FULL_TITLE")) {
			if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
				key = "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_LOW";
			} else {
				key = "PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL";
			}
		}

		if (typeImageDialog.equals("IMAGE_BELOW_MESSAGE")) {
			if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
				key = "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW";
			} else {
				key = "PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL";
			}
		}

		SharedPreference.set(context, key, path);
		// Redrawing swaps the slot's add button for the image and its remove button.
		setViewSettingsImages();
	}

	/**
	 * Lists the allowed levels as labels and stores the matching integer when one is tapped. The
	 * parameter shadows the field typeAlertDialog, so this dialog never changes the field.
	 */
	private void showDialogChooseLevel(final String typeAlertDialog) {
		final ArrayList<String> arrLevel = new ArrayList<>();
		// Labels are built in the same order as arrLowLevel and arrHighLevel, so a tapped position
		// indexes both. Position 10 stores 11 for low and 90 for full.
		if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
			for (int i = 1; i <= 30; i++) {
				arrLevel.add(i + "%");
			}
		} else {
			for (int i = 100; i >= 70; i--) {
				arrLevel.add(i + "%");
			}
		}

		// A plain Dialog with its title removed and a fully transparent background, so only the
		// custom layout shows. requestWindowFeature has to run before setContentView.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_choose_level);

		ListView lvLevels = (ListView) dialog.findViewById(R.id.lvLevels);
		// Removing the divider leaves the rows unseparated.
		lvLevels.setDivider(null);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, arrLevel);
		lvLevels.setAdapter(adapter);

		dialog.findViewById(R.id.btnDismiss).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		lvLevels.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first; the save below still runs, because dismissing doesn't stop this
				// callback.
				dialog.dismiss();

				if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
					// The value comes from the integer list, not from parsing the label. The text
					// is then read back from storage, so it shows what was actually saved.
					SharedPreference.setInt(context, "BATTERY_LOW_LEVEL", arrLowLevel.get(position));
					tvCurrentAlertLevelLow.setText("(" + context.getString(R.string.lbl_current_level_settings) + SharedPreference.getInt(context, "BATTERY_LOW_LEVEL", Constants.DEFAULT_LOW_LEVEL) + "%)");
				} else {
					SharedPreference.setInt(context, "BATTERY_FULL_LEVEL", arrHighLevel.get(position));
					tvCurrentAlertLevelFull.setText("(" + context.getString(R.string.lbl_current_level_settings) + SharedPreference.getInt(context, "BATTERY_FULL_LEVEL", Constants.DEFAULT_FULL_LEVEL) + "%)");
				}
			}
		});

		// show can throw if the activity is no longer running; the failure is only logged.
		try {
			dialog.show();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Offers three sound sources for the alert already set in typeAlertDialog: position 0 is
	 * system ringtones, 1 audio files on storage and 2 a new recording.
	 */
	private void showDialogChooseSound() {

		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");

		new MaterialDialog.Builder(context).typeface(typeface, typeface)
				.items(R.array.choose_sound)
				.itemsGravity(GravityEnum.CENTER)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
						if (position == 0) {
							showDialogChooseRingtone();
						} else if (position == 1) {
							getAllMp3FileInMemory();
						} else if (position == 2) {
							showDialogRecordAudio();
						}
					}
				})
				.show();
	}

	/**
	 * Lists system ringtones in a custom dialog. Every way out (the dismiss button, the choose
	 * button or any other dismissal) calls Utils.stopCurrentRingtone. Choose dismisses first,
	 * which also fires the dismiss listener, so the stop runs more than once.
	 */
	private void showDialogChooseRingtone() {
		final ArrayList<Ringtone> arrRingtone = getListRingtone();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_choose_ringtone);

		// The adapter tracks the selected row, and Choose reads it through getPositionSelected.
		final RingtoneAdapter adapter = new RingtoneAdapter(context, R.layout.adapter_ringtone, arrRingtone);
		ListView lvRingtone = (ListView) dialog.findViewById(R.id.lvRingtone);
		lvRingtone.setDivider(null);
		lvRingtone.setAdapter(adapter);

		dialog.findViewById(R.id.btnDismiss).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utils.stopCurrentRingtone();
			}
		});

		dialog.findViewById(R.id.btnChoose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
					SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_LOW", arrRingtone.get(adapter.getPositionSelected()).getUri());
					setViewSettingsSound();
				} else {
					SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_FULL", arrRingtone.get(adapter.getPositionSelected()).getUri());
					setViewSettingsSound();
				}

				Utils.stopCurrentRingtone();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Utils.stopCurrentRingtone();
			}
		});

		try {
			dialog.show();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Builds a Ringtone(uri, title) for each row of RingtoneManager's cursor, limited to
	 * ringtone-type sounds. The URI is fetched by the cursor's current position, so title and URI
	 * always come from the same row.
	 */
	public ArrayList<Ringtone> getListRingtone() {
		ArrayList<Ringtone> arrRingtone = new ArrayList<Ringtone>();
		try {
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(RingtoneManager.TYPE_RINGTONE);
			Cursor cursor = manager.getCursor();

			while (cursor.moveToNext()) {
				String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
				Uri ringtoneURI = manager.getRingtoneUri(cursor.getPosition());
				arrRingtone.add(new Ringtone(ringtoneURI.toString(), title));
			}
		} catch (Exception e) {
			// Any error ends the loop; the items gathered so far are returned, possibly none.
			DebugLog.loge(e);
		}
		return arrRingtone;
	}

	/**
	 * Does nothing unless checkAccessMicroPermission returns true. The dialog is not cancelable,
	 * so it closes only through its dismiss or save buttons, and both stop the recorder or player
	 * first.
	 */
	public void showDialogRecordAudio() {
		if (((HomeActivity) context).checkAccessMicroPermission()) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_record_audio);

			final Chronometer chronometer = (Chronometer) dialog.findViewById(R.id.chronometer);
			final FloatingActionButton btnRecord = (FloatingActionButton) dialog.findViewById(R.id.btnRecord);
			final FloatingActionButton btnPlay = (FloatingActionButton) dialog.findViewById(R.id.btnPlay);
			final View viewInputName = dialog.findViewById(R.id.viewInputName);
			final EditText etName = (EditText) dialog.findViewById(R.id.etName);

			// The name box stays hidden until a recording has been stopped.
			viewInputName.setVisibility(View.GONE);

			// Chosen once before any recording, so recording again in the same dialog overwrites
			// this one file. The record, play and save handlers all use this File.
			final File recordFile = Utils.getNextFileNameRecord();

			// Reset for each new dialog, so state left over from an earlier dialog can't carry
			// over.
			recording = false;
			recordDone = false;
			playing = false;

			btnRecord.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starting hides play and the name box so neither can be used mid-recording.
					// The chronometer restarts from zero by taking elapsedRealtime as its base.
					if (!recording) {
						btnRecord.setImageResource(R.drawable.stop);
						recording = true;
						btnPlay.setVisibility(View.GONE);
						viewInputName.setVisibility(View.GONE);

						startRecordAudio(recordFile);

						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
					} else {
						// Stopping shows play and the name box, prefilled with the file name minus
						// ".3gp"; for example, clip.3gp becomes clip.
						btnRecord.setImageResource(R.drawable.play);
						recording = false;
						btnPlay.setVisibility(View.VISIBLE);
						viewInputName.setVisibility(View.VISIBLE);

						stopRecord();

						chronometer.stop();

						etName.setText(recordFile.getName().replace(".3gp", ""));
					}
				}
			});

			btnPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The completion listener is set after playAudio has assigned the new player,
					// so it attaches to the instance now playing and resets the button when the
					// clip ends.
					if (!playing) {
						btnPlay.setImageResource(R.drawable.stop);
						playing = true;
						playAudio(recordFile.getAbsolutePath());
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								btnPlay.setImageResource(R.drawable.play);
								playing = false;
							}
						});
					} else {
						btnPlay.setImageResource(R.drawable.play);
						playing = false;

						stopPlayAudio();
					}
				}
			});

			dialog.findViewById(R.id.btnDismiss).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops whatever is running so neither the microphone nor the player stays
					// active after the dialog closes.
					if (recording) {
						stopRecord();
					}

					if (playing) {
						stopPlayAudio();
					}

					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.btnSaveAndUse).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while recording; recording has to be stopped first.
					if (!recording) {
						if (playing) {
							stopPlayAudio();
						}

						// Only a stopped recording is stored; without one the dialog simply
						// closes. A non-empty name renames the file to the path
						// getNextFileNameRecord builds from that name, and an empty name keeps the
						// original file. The stored path follows the same choice.
						if (recordDone) {
							String fileName = etName.getText().toString().trim();
							File newFileRecord = Utils.getNextFileNameRecord(fileName);

							try {
								if (!fileName.isEmpty()) {
									recordFile.renameTo(newFileRecord);

									if (!newFileRecord.exists()) {
										newFileRecord.createNewFile();
									}
								} else {
									if (!recordFile.exists()) {
										recordFile.createNewFile();
									}
								}
							} catch (Exception e) {
								DebugLog.loge(e);
							}

							if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
								// Stores a plain path, which setViewSettingsSound shows as the
								// file name plus " (Memory)".
								SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_LOW", fileName.isEmpty() ? recordFile.getAbsolutePath() : newFileRecord.getAbsolutePath());
								setViewSettingsSound();
							} else {
								SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_FULL", fileName.isEmpty() ? recordFile.getAbsolutePath() : newFileRecord.getAbsolutePath());
								setViewSettingsSound();
							}
						}
						dialog.dismiss();
					}
				}
			});

			try {
				dialog.show();
			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}
	}

	/**
	 * Prepares a recorder that writes 3GP with AAC from the microphone to recordFile.
	 * MediaRecorder requires this order: source, output format, encoder, output file, then prepare
	 * and start.
	 */
	private void startRecordAudio(File recordFile) {
		// Cleared so a new take only counts as done once stopRecord runs.
		recordDone = false;

		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			DebugLog.loge(e);
			// nothing is recorded: stopping it then saves no sound
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Stops and frees the recorder and marks the take as done. Nulling the field makes a second
	 * call do nothing.
	 */
	private void stopRecord() {
		try {
			if (mediaRecorder != null) {
				recordDone = true;
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Stops any earlier preview, then builds a new player for path and prepares it synchronously,
	 * which is workable for a local file. On error the failure is logged and playback doesn't
	 * start.
	 */
	private void playAudio(String path) {
		stopPlayAudio();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Stops and releases the current player if one exists. Errors, such as stopping a player in
	 * the wrong state, are only logged.
	 */
	private void stopPlayAudio() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Scans external storage off the main thread. onPreExecute and onPostExecute run on the main
	 * thread, so the progress dialog and the result dialog are shown there. doInBackground fills a
	 * list through Utils.getAllMusicFile, starting at the storage root.
	 */
	public void getAllMp3FileInMemory() {
		new AsyncTask<Void, Void, ArrayList<File>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.showIndeterminateProgressDialog(context, true);
			}

			@Override
			protected ArrayList<File> doInBackground(Void... params) {
				ArrayList<File> arrMusicFile = new ArrayList<>();
				File dir = Environment.getExternalStorageDirectory();
				Utils.getAllMusicFile(arrMusicFile, dir);
				return arrMusicFile;
			}

			@Override
			protected void onPostExecute(ArrayList<File> files) {
				super.onPostExecute(files);
				// An empty or null result shows a toast instead of the chooser.
				if (files != null && !files.isEmpty()) {
					showDialogChooseSoundFromMemory(files);
				} else {
					UtilLibs.showToast(context, context.getString(R.string.lbl_alert_no_sound_found));
				}
				// The progress dialog is dismissed in both outcomes.
				Utils.dismissCurrentIndeterminateProgressDialog();
			}
		}.execute();
	}

	/**
	 * Reuses the ringtone dialog layout with a different title to list the files found. Choose
	 * stores the selected file's absolute path for the alert in typeAlertDialog. Every way out
	 * calls Utils.stopCurrentMedia.
	 */
	private void showDialogChooseSoundFromMemory(final ArrayList<File> arrMusicFile) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_choose_ringtone);

		((TextView) dialog.findViewById(R.id.tvTitle)).setText(context.getString(R.string.lbl_choose_sound));

		final MusicFileAdapter adapter = new MusicFileAdapter(context, R.layout.adapter_ringtone, arrMusicFile);
		ListView lvRingtone = (ListView) dialog.findViewById(R.id.lvRingtone);
		lvRingtone.setDivider(null);
		lvRingtone.setAdapter(adapter);

		dialog.findViewById(R.id.btnDismiss).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utils.stopCurrentMedia();
			}
		});

		dialog.findViewById(R.id.btnChoose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
					SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_LOW", arrMusicFile.get(adapter.getPositionSelected()).getAbsolutePath());
					setViewSettingsSound();
				} else {
					SharedPreference.set(context, "PREF_PATH_SOUND_BATTERY_FULL", arrMusicFile.get(adapter.getPositionSelected()).getAbsolutePath());
					setViewSettingsSound();
				}

				Utils.stopCurrentMedia();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Utils.stopCurrentMedia();
			}
		});

		try {
			dialog.show();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Asks before resetting one alert's settings to defaults via Utils, then refreshes the whole
	 * form, so both sections reread storage. Only the two alert strings match; any other value
	 * does nothing.
	 */
	private void showDialogConfirmResetDefaultValue(final String typeAlertDialog) {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");

		new MaterialDialog.Builder(context).typeface(typeface, typeface)
				.content(R.string.lbl_confirm_reset_default_value)
				.positiveText(R.string.lbl_reset)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (typeAlertDialog.equals("DIALOG_BATTERY_LOW")) {
							Utils.setDefaultValueAlertDialogBatteryLow(context);
							setDataForViews();
						} else if (typeAlertDialog.equals("DIALOG_BATTERY_FULL")) {
							Utils.setDefaultValueAlertDialogBatteryFull(context);
							setDataForViews();
						}
					}
				})
				.negativeText(R.string.lbl_cancel)
				.show();
	}

	/**
	 * Matches the clicked view by identity against the registered buttons. Sound and image buttons
	 * set typeAlertDialog, and typeImageDialog for images, before opening their chooser, because
	 * the chooser's callbacks read those fields later. Colour buttons do the same with colorDialog
	 * and colorType. Level, reset and remove buttons pass their target as an argument instead.
	 */
	@Override
	public void onClick(View v) {
		// Back asks HomeActivity to hide this settings view.
		if (v == btnBack) {
			((HomeActivity) context).showSettingAlertDialogView(false);
		} else if (v == btnSettingAlertLevelLow) {
			showDialogChooseLevel("DIALOG_BATTERY_LOW");
		} else if (v == btnResetDefaultValueBatteryLow) {
			showDialogConfirmResetDefaultValue("DIALOG_BATTERY_LOW");
		} else if (v == btnResetDefaultValueBatteryFull) {
			showDialogConfirmResetDefaultValue("DIALOG_BATTERY_FULL");
		} else if (v == btnPreviewBatteryLow) {
			((HomeActivity) context).deniedPermissionOverlay = false;
			((HomeActivity) context).checkAccessAlertWindowPermission();

			// Clears HomeActivity's deniedPermissionOverlay flag and runs its overlay-permission
			// check before showing the low alert, passing true as the second argument. The alert
			// is shown whatever the check returns.
			velvarel.batteryalert.utils.DialogUtils.showDialogBatteryLow(context, true);
		} else if (v == btnPreviewBatteryFull) {
			((HomeActivity) context).deniedPermissionOverlay = false;
			((HomeActivity) context).checkAccessAlertWindowPermission();

			velvarel.batteryalert.utils.DialogUtils.showDialogBatteryFull(context, true);
		} else if (v == btnSettingAlertLevelFull) {
			showDialogChooseLevel("DIALOG_BATTERY_FULL");
		} else if (v == btnSettingSoundLow) {
			// Set before the chooser opens, because the ringtone, file and record dialogs read
			// this field only when saving.
			typeAlertDialog = "DIALOG_BATTERY_LOW";
			showDialogChooseSound();
		} else if (v == btnSettingSoundFull) {
			typeAlertDialog = "DIALOG_BATTERY_FULL";
			showDialogChooseSound();
		} else if (v == btnSaveTitleLow) {
			// Updates the cache before storing, so the watcher's next comparison uses the new
			// text. The trimmed text is what gets stored.
			titleLow = etTitleLow.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_TITLE_BATTERY_LOW", titleLow);
			btnSaveTitleLow.setVisibility(View.GONE);
		} else if (v == btnSaveTitleFull) {
			titleFull = etTitleFull.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_TITLE_BATTERY_FULL", titleFull);
			btnSaveTitleFull.setVisibility(View.GONE);
		} else if (v == btnSaveMessageLow) {
			messageLow = etMessageLow.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_MESSAGE_BATTERY_LOW", messageLow);
			btnSaveMessageLow.setVisibility(View.GONE);
		} else if (v == btnSaveMessageFull) {
			messageFull = etMessageFull.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_MESSAGE_BATTERY_FULL", messageFull);
			btnSaveMessageFull.setVisibility(View.GONE);
		} else if (v == btnSaveButtonCancelLow) {
			buttonCancelLow = etButtonCancelLow.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_BUTTON_CANCEL_BATTERY_LOW", buttonCancelLow);
			btnSaveButtonCancelLow.setVisibility(View.GONE);
		} else if (v == btnSaveButtonCancelFull) {
			buttonCancelFull = etButtonCancelFull.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_BUTTON_CANCEL_BATTERY_FULL", buttonCancelFull);
			btnSaveButtonCancelFull.setVisibility(View.GONE);
		} else if (v == btnSaveButtonOkLow) {
			buttonOKLow = etButtonOkLow.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_BUTTON_OK_BATTERY_LOW", buttonOKLow);
			btnSaveButtonOkLow.setVisibility(View.GONE);
		} else if (v == btnSaveButtonOkFull) {
			buttonOKFull = etButtonOkFull.getText().toString().trim();
			SharedPreference.set(context, "PREF_TEXT_BUTTON_OK_BATTERY_FULL", buttonOKFull);
			btnSaveButtonOkFull.setVisibility(View.GONE);
		} else if (v == btnSettingTitleColorLow) {
			// Uses the "DIALOG_ALERT_..." spelling that setColorForView compares against, not the
			// one typeAlertDialog uses.
			colorDialog = "DIALOG_ALERT_BATTERY_LOW";
			colorType = "TITLE";
			showColorChooserPrimary();
		} else if (v == btnSettingTitleColorFull) {
			colorDialog = "DIALOG_ALERT_BATTERY_FULL";
			colorType = "TITLE";
			showColorChooserPrimary();
		} else if (v == btnSettingMessageColorLow) {
			colorDialog = "DIALOG_ALERT_BATTERY_LOW";
			colorType = "MESSAGE";
			showColorChooserPrimary();
		} else if (v == btnSettingMessageColorFull) {
			colorDialog = "DIALOG_ALERT_BATTERY_FULL";
			colorType = "MESSAGE";
			showColorChooserPrimary();
		} else if (v == btnSettingButtonColorLow) {
			colorDialog = "DIALOG_ALERT_BATTERY_LOW";
			colorType = "BUTTON";
			showColorChooserPrimary();
		} else if (v == btnSettingButtonColorFull) {
			colorDialog = "DIALOG_ALERT_BATTERY_FULL";
			colorType = "BUTTON";
			showColorChooserPrimary();
		} else if (v == btnRemoveSmallImageTitleLow) {
			// Passes the full preference key; the confirm dialog clears it.
			showDialogConfirmRemoveImage("PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW");
		} else if (v == btnRemoveSmallImageTitleFull) {
			showDialogConfirmRemoveImage("PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_FULL");
		} else if (v == btnRemoveFullImageTitleLow) {
			showDialogConfirmRemoveImage("PREF_PATH_IMAGE_FULL_TITLE_BATTERY_LOW");
		} else if (v == btnRemoveFullImageTitleFull) {
			showDialogConfirmRemoveImage("PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL");
		} else if (v == btnRemoveImageBelowMessageLow) {
			showDialogConfirmRemoveImage("PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW");
		} else if (v == btnRemoveImageBelowMessageFull) {
			showDialogConfirmRemoveImage("PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL");
		} else if (v == btnEmptySmallImageTitleLow) {
			// The add button of an empty slot sets both target fields, then offers the image
			// sources.
			typeAlertDialog = "DIALOG_BATTERY_LOW";
			typeImageDialog = "IMAGE_SMALL_TITLE";
			showDialogChooseImages();
		} else if (v == btnEmptySmallImageTitleFull) {
			typeAlertDialog = "DIALOG_BATTERY_FULL";
			typeImageDialog = "IMAGE_SMALL_TITLE";
			showDialogChooseImages();
		} else if (v == btnEmptyFullImageTitleLow) {
			typeAlertDialog = "DIALOG_BATTERY_LOW";
			typeImageDialog = "IMAGE_FULL_TITLE";
			showDialogChooseImages();
		} else if (v == btnEmptyFullImageTitleFull) {
			typeAlertDialog = "DIALOG_BATTERY_FULL";
			typeImageDialog = "IMAGE_FULL_TITLE";
			showDialogChooseImages();
		} else if (v == btnEmptyImageBelowMessageLow) {
			typeAlertDialog = "DIALOG_BATTERY_LOW";
			typeImageDialog = "IMAGE_BELOW_MESSAGE";
			showDialogChooseImages();
		} else if (v == btnEmptyImageBelowMessageFull) {
			typeAlertDialog = "DIALOG_BATTERY_FULL";
			typeImageDialog = "IMAGE_BELOW_MESSAGE";
			showDialogChooseImages();
		}
	}
}
