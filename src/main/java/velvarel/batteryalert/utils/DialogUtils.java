/*
 * Shows the low-battery and full-battery alert dialogs using settings stored in shared
 * preferences. For a real alert, each method first checks a persisted showing flag so that a
 * second dialog is not opened over one already marked open, and then sets that flag. It then loads
 * the saved title, message, button texts, colors, image paths and sound options, appends the
 * stored battery level to the title, and passes everything to the DialogAlert builder. The button
 * and dismiss callbacks clear the showing flag, and Cancel also sets a pending flag. A preview
 * call skips the guard and every flag write, so it can be shown repeatedly without changing alert
 * state.
 */
package velvarel.batteryalert.utils;

import android.content.Context;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import velvarel.batteryalert.R;
import velvarel.batteryalert.customview.DialogAlert;

import static velvarel.batteryalert.utils.PreferenceKeys.*;

public class DialogUtils {
    /**
     * When isPreviewAlert is false, the alert counts as showing from here until one of the
     * callbacks below resets the flag.
     */
    public static void showDialogBatteryLow(Context context, boolean isPreviewAlert) {
        boolean isShowingAlert = SharedPreference.getBoolean(context, PREF_SHOWING_ALERT_BATTERY_LOW, false);
        // The flag lives in preferences rather than memory, so it stays true across calls until a
        // callback writes false.
        if (isShowingAlert && !isPreviewAlert) {
            return;
        }
        if (!isPreviewAlert) {
            // The flag is set before the dialog is built, so a later real call returns early while
            // this dialog is marked open.
            SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_LOW, true);
        }

        // Actual value
        String titleAlert = SharedPreference.get(context, PREF_TEXT_TITLE_BATTERY_LOW, "");
        String messageAlert = SharedPreference.get(context, PREF_TEXT_MESSAGE_BATTERY_LOW, "");
        String textButtonCancel = SharedPreference.get(context, PREF_TEXT_BUTTON_CANCEL_BATTERY_LOW, "");
        String textButtonOK = SharedPreference.get(context, PREF_TEXT_BUTTON_OK_BATTERY_LOW, "");
        int colorTitleAlert = SharedPreference.getInt(context, PREF_COLOR_TITLE_BATTERY_LOW, 0);
        int colorMessageAlert = SharedPreference.getInt(context, PREF_COLOR_MESSAGE_BATTERY_LOW, 0);
        int colorButtonAlert = SharedPreference.getInt(context, PREF_COLOR_BUTTON_BATTERY_LOW, 0);
        String pathSmallIcon = SharedPreference.get(context, PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_LOW, "");
        String pathFullIcon = SharedPreference.get(context, PREF_PATH_IMAGE_FULL_TITLE_BATTERY_LOW, "");
        String pathImageMessage = SharedPreference.get(context, PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_LOW, "");
        String pathSound = SharedPreference.get(context, PREF_PATH_SOUND_BATTERY_LOW, "");
        boolean isPlaySound = SharedPreference.getBoolean(context, PREF_PLAY_SOUND_BATTERY_LOW, true);
        boolean isVibrate = SharedPreference.getBoolean(context, PREF_VIBRATE_BATTERY_LOW, true);
        // The level comes from preferences under EXTRA_LEVEL and is 0 if it was never stored.
        int valueLevel = SharedPreference.getInt(context, EXTRA_LEVEL, 0);

        // With a stored title "Low battery" and level 15 this gives "Low battery (15%)". An empty
        // title gives "(15%)" because trim drops the leading space.
        titleAlert = (titleAlert + " (" + valueLevel + "%)").trim();

        // Cancel does more than clear the showing flag. It also records a pending low-battery
        // alert in preferences.
        Runnable onclickCancelListener = new Runnable() {
            @Override
            public void run() {
                if (!isPreviewAlert) {
                    SharedPreference.setBoolean(context, PREF_PENDING_ALERT_BATTERY_LOW, true);
                    SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_LOW, false);
                }
            }
        };
        // OK only clears the showing flag and leaves the pending flag as it was.
        Runnable onclickOKListener = new Runnable() {
            @Override
            public void run() {
                if (!isPreviewAlert) {
                    SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_LOW, false);
                }
            }
        };
        // Dismissal clears the same flag. If a button press is also followed by a dismissal, false
        // is simply written again.
        Runnable dismissDialogListener = new Runnable() {
            @Override
            public void run() {
                if (!isPreviewAlert) {
                    SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_LOW, false);
                }
            }
        };

        // Empty stored button texts fall back to string resources. Here OK falls back to
        // lbl_charge, while the full-battery dialog uses lbl_ok.
        DialogAlert.Builder builder = new DialogAlert.Builder(context)
                .setTitle(titleAlert)
                .setMessage(messageAlert)
                .setColorTitle(colorTitleAlert)
                .setColorMessage(colorMessageAlert)
                .setColorButton(colorButtonAlert)
                .setTextBtnCancel(textButtonCancel.isEmpty() ? context.getString(R.string.lbl_cancel) : textButtonCancel)
                .onClickButtonCancel(onclickCancelListener)
                .setTextBtnOK(textButtonOK.isEmpty() ? context.getString(R.string.lbl_charge) : textButtonOK)
                .onClickButtonOK(onclickOKListener)
                .onDismissDialogListener(dismissDialogListener)
                .setPathImageSmallTitle(pathSmallIcon)
                .setPathImageFullTitle(pathFullIcon)
                .setPathImageBelowMessage(pathImageMessage)
                .setPathSound(pathSound)
                .setPlaySound(isPlaySound)
                .setVibrate(isVibrate);
        // The dialog is built, created and shown at once, and nothing is returned, so the caller
        // keeps no handle to it.
        builder.build().create().show();
    }

    /**
     * Uses the same steps as showDialogBatteryLow, but with the _FULL preference keys and a
     * separate showing flag, so the two alerts do not block each other.
     */
    public static void showDialogBatteryFull(Context context, boolean isPreviewAlert) {
        // Logs the full-battery showing flag before the guard reads it again.
        DebugLog.loge("PREF_SHOWING_ALERT_BATTERY_FULL: " + SharedPreference.getBoolean(context, PREF_SHOWING_ALERT_BATTERY_FULL, false));
        boolean isShowingAlert = SharedPreference.getBoolean(context, PREF_SHOWING_ALERT_BATTERY_FULL, false);
        if (isShowingAlert && !isPreviewAlert) {
            return;
        }
        if (!isPreviewAlert) {
            SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_FULL, true);
        }

        // Actual value
        String titleAlert = SharedPreference.get(context, PREF_TEXT_TITLE_BATTERY_FULL, "");
        String messageAlert = SharedPreference.get(context, PREF_TEXT_MESSAGE_BATTERY_FULL, "");
        String textButtonCancel = SharedPreference.get(context, PREF_TEXT_BUTTON_CANCEL_BATTERY_FULL, "");
        String textButtonOK = SharedPreference.get(context, PREF_TEXT_BUTTON_OK_BATTERY_FULL, "");
        int colorTitleAlert = SharedPreference.getInt(context, PREF_COLOR_TITLE_BATTERY_FULL, 0);
        int colorMessageAlert = SharedPreference.getInt(context, PREF_COLOR_MESSAGE_BATTERY_FULL, 0);
        int colorButtonAlert = SharedPreference.getInt(context, PREF_COLOR_BUTTON_BATTERY_FULL, 0);
        String pathSmallIcon = SharedPreference.get(context, PREF_PATH_IMAGE_SMALL_TITLE_BATTERY_FULL, "");
        String pathFullIcon = SharedPreference.get(context, PREF_PATH_IMAGE_FULL_TITLE_BATTERY_FULL, "");
        String pathImageMessage = SharedPreference.get(context, PREF_PATH_IMAGE_BELOW_MESSAGE_BATTERY_FULL, "");
        String pathSound = SharedPreference.get(context, PREF_PATH_SOUND_BATTERY_FULL, "");
        boolean isPlaySound = SharedPreference.getBoolean(context, PREF_PLAY_SOUND_BATTERY_FULL, true);
        boolean isVibrate = SharedPreference.getBoolean(context, PREF_VIBRATE_BATTERY_FULL, true);
        int valueLevel = SharedPreference.getInt(context, EXTRA_LEVEL, 0);

        // For example, a stored title "Charged" at level 100 becomes "Charged (100%)".
        titleAlert = (titleAlert + " (" + valueLevel + "%)").trim();

        Runnable onclickCancelListener = new Runnable() {
            @Override
            public void run() {
                if (!isPreviewAlert) {
                    // Cancel marks the full-battery alert as pending and clears its showing flag,
                    // mirroring the low-battery Cancel.
                    SharedPreference.setBoolean(context, PREF_PENDING_ALERT_BATTERY_FULL, true);
                    SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_FULL, false);
                }
            }
        };
        Runnable onclickOKListener = new Runnable() {
            @Override
            public void run() {
                if (!isPreviewAlert) {
                    SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_FULL, false);
                }
            }
        };
        // As with the low-battery dialog, dismissal writes false to the showing flag. Preview
        // dialogs write nothing.
        Runnable dismissDialogListener = new Runnable() {
            @Override
            public void run() {
                if (!isPreviewAlert) {
                    SharedPreference.setBoolean(context, PREF_SHOWING_ALERT_BATTERY_FULL, false);
                }
            }
        };

        // The same fallbacks apply as for the low-battery dialog, except that an empty OK text
        // falls back to lbl_ok.
        DialogAlert.Builder builder = new DialogAlert.Builder(context)
                .setTitle(titleAlert)
                .setMessage(messageAlert)
                .setColorTitle(colorTitleAlert)
                .setColorMessage(colorMessageAlert)
                .setColorButton(colorButtonAlert)
                .setTextBtnCancel(textButtonCancel.isEmpty() ? context.getString(R.string.lbl_cancel) : textButtonCancel)
                .onClickButtonCancel(onclickCancelListener)
                .setTextBtnOK(textButtonOK.isEmpty() ? context.getString(R.string.lbl_ok) : textButtonOK)
                .onClickButtonOK(onclickOKListener)
                .onDismissDialogListener(dismissDialogListener)
                .setPathImageSmallTitle(pathSmallIcon)
                .setPathImageFullTitle(pathFullIcon)
                .setPathImageBelowMessage(pathImageMessage)
                .setPathSound(pathSound)
                .setPlaySound(isPlaySound)
                .setVibrate(isVibrate);
        builder.build().create().show();
    }
}
