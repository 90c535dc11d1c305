/*
 * A settings screen built as a FrameLayout. It shows switches and labels filled from
 * SharedPreference values, and it writes each switch change back under the same key. Construction
 * runs initView, which finds the controls, fills them through setDataForView, attaches listeners,
 * applies fonts, and then finds the stored default language's index in the language key array. The
 * two notification switches also show or dismiss notifications through NotificationCenter. The
 * language button opens a single-choice dialog and then a confirmation dialog, which stores the
 * chosen key and restarts into MainActivity; the alert-dialog button hands off to HomeActivity.
 */
package velvarel.batteryalert.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.activity.MainActivity;
import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.utils.Utils;

/**
 * The context passed in must be a HomeActivity, because onClick casts it to HomeActivity and the
 * language confirmation casts it to Activity to finish it; any other context makes those paths
 * throw ClassCastException.
 */
public class SettingView extends FrameLayout implements View.OnClickListener {
    private View layoutMain;
    private View btnSettingsAlertDialog, btnSettingLanguage;
    private View rootView;
    private Context context;
    private TextView tvAlertBatteryFull, tvAlertBatteryLow, tvCurrentLanguage;
    private SwitchCompat switchNotifications, switchNotificationOptions;
    private SwitchCompat switchAlertBatteryLow, switchAlertBatteryFull;
    private SwitchCompat switchShowAlertDialogBatteryLow, switchShowAlertDialogBatteryFull;
    /**
     * Parallel to R.array.Languages: the dialog's chosen index is looked up here by the same
     * index, so both arrays must have the same order and length.
     */
    private String[] languageKeys;
    /**
     * Index preselected in the language dialog; it stays 0 when no key matches the stored default.
     */
    private int position = 0;

    public SettingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        // With a null parent the root element's layout_ attributes are ignored, and addView then
        // gives the inflated view default FrameLayout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_settings, null);
        addView(rootView);
        getControls();
        layoutMain.setOnClickListener(this);
        btnSettingsAlertDialog.setOnClickListener(this);
        btnSettingLanguage.setOnClickListener(this);
        // Listeners are attached only after getControls has already called setDataForView, so the
        // initial setChecked calls do not write preferences back or show or dismiss notifications.
        addActionCheckedChangeSwitchCompat();
        Utils.overrideFonts(context, layoutMain);
        initLanguages();
    }


    private void getControls() {

        layoutMain = rootView.findViewById(R.id.layoutMain);
        btnSettingsAlertDialog = rootView.findViewById(R.id.btnSettingsAlertDialog);
        btnSettingLanguage = rootView.findViewById(R.id.btnSettingLanguage);

        tvAlertBatteryLow = (TextView) rootView.findViewById(R.id.tvAlertBatteryLow);
        tvAlertBatteryFull = (TextView) rootView.findViewById(R.id.tvAlertBatteryFull);
        tvCurrentLanguage = (TextView) rootView.findViewById(R.id.tvCurrentLanguage);

        switchNotifications = (SwitchCompat) rootView.findViewById(R.id.switchNotifications);
        switchNotificationOptions = (SwitchCompat) rootView.findViewById(R.id.switchNotificationOptions);

        switchAlertBatteryLow = (SwitchCompat) rootView.findViewById(R.id.switchAlertBatteryLow);
        switchAlertBatteryFull = (SwitchCompat) rootView.findViewById(R.id.switchAlertBatteryFull);
        switchShowAlertDialogBatteryLow = (SwitchCompat) rootView.findViewById(R.id.switchShowAlertDialogBatteryLow);
        switchShowAlertDialogBatteryFull = (SwitchCompat) rootView.findViewById(R.id.switchShowAlertDialogBatteryFull);

        setDataForView();
    }

    /**
     * A stored value with an underscore matches the first key that starts with it; otherwise only
     * an exact match counts. For example, a default of "en" against keys {"en", "vi"} sets
     * position 0. The value is read from LANGUAGES_DEFAULT, not from the LANGUAGES_PREFERENCES key
     * that the confirm dialog writes.
     */
    private void initLanguages() {
        languageKeys = getResources().getStringArray(R.array.LanguagesKeys);
        String languageDefault = SharedPreference.get(context, "LANGUAGES_DEFAULT", "en");
        for (int i = 0; i < languageKeys.length; i++) {
            if (languageDefault.contains("_")) {
                if (languageKeys[i].startsWith(languageDefault)) {
                    position = i;
                    break;
                }
            } else if (languageKeys[i].equals(languageDefault)) {
                position = i;
                break;
            }
        }
    }

    /**
     * Public, so it can refresh the screen later; when called after listeners exist, any switch
     * whose stored value differs from its current state fires its listener, which rewrites the
     * same value and, for the two notification switches, shows or dismisses a notification.
     */
    public void setDataForView() {
        // Both labels start with the same prefix and differ only in the stored level. For example,
        // a low level of 15 yields prefix + " (" + current-level text + "15%)", and a missing
        // level shows 0.
        StringBuilder builderLow = new StringBuilder(context.getString(R.string.lbl_show_battery_alert_level_when));
        builderLow.append(" (")
                .append(context.getString(R.string.lbl_current_level_settings))
                .append(SharedPreference.getInt(context, "BATTERY_LOW_LEVEL", 0))
                .append("%)");
        StringBuilder builderFull = new StringBuilder(context.getString(R.string.lbl_show_battery_alert_level_when));
        builderFull.append(" (")
                .append(context.getString(R.string.lbl_current_level_settings))
                .append(SharedPreference.getInt(context, "BATTERY_FULL_LEVEL", 0))
                .append("%)");
        // trim only strips whitespace at the two ends; the inner " (" spacing stays.
        tvAlertBatteryLow.setText(builderLow.toString().trim());
        tvAlertBatteryFull.setText(builderFull.toString().trim());
        tvCurrentLanguage.setText(context.getString(R.string.lbl_language));
        // Defaults when nothing is stored: the status notification is on, the options notification
        // is off, and all four alert switches are on.
        switchNotifications.setChecked(SharedPreference.getBoolean(context, "SHOW_BATTERY_STATUS_NOTIFICATION", true));
        switchNotificationOptions.setChecked(SharedPreference.getBoolean(context, "SHOW_OPTIONS_STATUS_NOTIFICATION", false));
        switchAlertBatteryLow.setChecked(SharedPreference.getBoolean(context, "SHOW_ALERT_BATTERY_LOW", true));
        switchAlertBatteryFull.setChecked(SharedPreference.getBoolean(context, "SHOW_ALERT_BATTERY_FULL", true));
        switchShowAlertDialogBatteryLow.setChecked(SharedPreference.getBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_LOW", true));
        switchShowAlertDialogBatteryFull.setChecked(SharedPreference.getBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_FULL", true));
    }

    private void addActionCheckedChangeSwitchCompat() {
        switchNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is persisted first, and then the notification is shown or removed
                // to match it.
                SharedPreference.setBoolean(context, "SHOW_BATTERY_STATUS_NOTIFICATION", isChecked);
                if (isChecked) {
                    NotificationCenter.getInstance(context).showNotificationBatteryInformation();
                } else {
                    NotificationCenter.getInstance(context).dismissBatteryNotification();
                }
            }
        });

        switchNotificationOptions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the status switch, but it controls the separate options
                // notification.
                SharedPreference.setBoolean(context, "SHOW_OPTIONS_STATUS_NOTIFICATION", isChecked);
                if (isChecked) {
                    NotificationCenter.getInstance(context).showNotificationOptions();
                } else {
                    NotificationCenter.getInstance(context).dismissOptionsNotification();
                }
            }
        });

        switchAlertBatteryLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The four alert switches below only persist their flag and trigger nothing
                // immediately.
                SharedPreference.setBoolean(context, "SHOW_ALERT_BATTERY_LOW", isChecked);
            }
        });

        switchAlertBatteryFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreference.setBoolean(context, "SHOW_ALERT_BATTERY_FULL", isChecked);
            }
        });

        switchShowAlertDialogBatteryLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreference.setBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_LOW", isChecked);
            }
        });

        switchShowAlertDialogBatteryFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreference.setBoolean(context, "SHOW_ALERT_DIALOG_BATTERY_FULL", isChecked);
            }
        });
    }




    public void showDialogSettingLanguages() {
        // createFromAsset throws if this font asset is absent, so both dialogs depend on it being
        // packaged.
        Typeface type = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");
        new MaterialDialog.Builder(context)
                .typeface(type, type)
                .title(R.string.lbl_select_language)
                .items(R.array.Languages)
                .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // An index outside languageKeys is caught here and logged instead of
                        // crashing; in that case no confirmation dialog appears.
                        try {
                            final String language =   languageKeys[which];
                            DebugLog.loge("language select: " + language);
                            showDialogConfirmChangeLanguage(language);
                        } catch (Exception e) {
                            DebugLog.loge(e);
                        }
                        // Returning true accepts the selection.
                        return true;
                    }
                })
                .positiveText(R.string.lbl_change)
                .show();
    }

    private void showDialogConfirmChangeLanguage(final String language) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "Trebuchet_MS.ttf");
        new MaterialDialog.Builder(context)
                .dividerColor(context.getResources().getColor(R.color.gray))
                .typeface(type, type)
                .contentGravity(GravityEnum.CENTER)
                .content(context.getString(R.string.lbl_confirm_change_language))
                .positiveColor(getResources().getColor(R.color.blue))
                .negativeColor(getResources().getColor(R.color.blue))
                .positiveText(context.getString(R.string.lbl_yes))
                .negativeText(context.getString(R.string.lbl_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The chosen key is saved, then MainActivity is started and the current
                        // Activity finished, so the screens are rebuilt after the change; nothing
                        // happens if the user cancels.
                        SharedPreference.set(context, "LANGUAGES_PREFERENCES", language);
                        Intent refresh = new Intent(context, MainActivity.class);
                        context.startActivity(refresh);
                        ((Activity) context).finish();
                    }
                })
                .show();

    }

    @Override
    public void onClick(View v) {
        // layoutMain is registered with this listener too but falls into default, so taps on it do
        // nothing.
        switch (v.getId()) {
            case R.id.btnSettingsAlertDialog:
                ((HomeActivity) context).showSettingAlertDialogView(true);
                break;
            case R.id.btnSettingLanguage:
                showDialogSettingLanguages();
                break;
            default:
                break;
        }
    }
}
