/*
 * Builds a configurable alert dialog that also plays a sound, vibrates and closes itself after one
 * minute. Callers fill the public fields directly or through the nested Builder, then call
 * create() to inflate the layout and wire listeners, then show() to post the one-minute timer and
 * start sound and vibration. The dismiss listener set in create() is where the ringtone, media
 * player, vibration and pending timer are stopped, so every way of closing the dialog (either
 * button, the timeout, or a back-press cancel) passes through it. The buttons and the timeout also
 * reset the dialog field to null, which the timeout checks before acting.
 */
package velvarel.batteryalert.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import java.io.File;

import velvarel.batteryalert.R;
import velvarel.batteryalert.controller.ChangeStateOptions;
import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.utils.Utils;

public final class DialogAlert {
    public Context context;
    public Dialog dialog;
    public String title = "";
    public String message = "";
    public String textButtonCancel = "";
    public String textButtonOK = "";
    /**
     * These colors stay 0, and the button labels stay empty, when the constructor gets a null
     * context, because setDefaultValue then skips every resource lookup.
     */
    public int colorButton = 0;
    public int colorTitle = 0;
    public int colorMessage = 0;

    /**
     * An empty path means no image or sound; these must not be null, since create() and
     * playSound() call isEmpty() on them.
     */
    public String pathImageSmallTitle = "";
    public String pathImageFullTitle = "";
    public String pathImageBelowMessage = "";
    public String pathSound = "";
    public boolean playSound = true;
    public boolean vibrate = true;
    public boolean dialogTypeSystemWindow = true;

    public Runnable onActionCancel;
    public Runnable onActionOK;
    public Runnable onDismissListener;

    private TextView tvTitle, tvMessage;
    private TextView btnCancel, btnOK;
    private RoundedImageView imgImageSmallTitle, imgImageFullTitle, imgImageBelowMessage;
    private View viewTitle;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    /**
     * Set by show() and compared against the clock in the timeout runnable.
     */
    private long startTime = 0;
    private Handler handler;
    private Runnable runnable;

    public DialogAlert(Context mContext) {
        this.context = mContext;
        setDefaultValue();
    }

    private void setDefaultValue() {
        if (context != null) {
            textButtonCancel = context.getString(R.string.lbl_cancel);
            textButtonOK = context.getString(R.string.lbl_ok);
            colorButton = context.getResources().getColor(R.color.colorPrimary);
            colorTitle = context.getResources().getColor(R.color.dark);
            colorMessage = context.getResources().getColor(R.color.black_semi_transparent);
        }
    }

    /**
     * Must run before show(), which does nothing while dialog is null; Builder.build() does not
     * call it. Each call makes a new Dialog, Handler and timeout runnable, replacing the previous
     * ones.
     */
    public DialogAlert create() {
        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, as Android rejects window
        // features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_alert);

        viewTitle = dialog.findViewById(R.id.viewTitle);
        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        btnOK = (TextView) dialog.findViewById(R.id.btnOK);
        imgImageSmallTitle = (RoundedImageView) dialog.findViewById(R.id.imgImageSmallTitle);
        imgImageFullTitle = (RoundedImageView) dialog.findViewById(R.id.imgImageFullTitle);
        imgImageBelowMessage = (RoundedImageView) dialog.findViewById(R.id.imgImageBelowMessage);

        // All three images start hidden and are made visible below only when their path is
        // non-empty.
        imgImageSmallTitle.setVisibility(View.GONE);
        imgImageFullTitle.setVisibility(View.GONE);
        imgImageBelowMessage.setVisibility(View.GONE);

        imgImageSmallTitle.setBorderWidth(0);
        imgImageSmallTitle.setBorderAlpha(0f);

        tvTitle.setText(title);
        tvMessage.setText(message);
        btnCancel.setText(textButtonCancel);
        btnOK.setText(textButtonOK);
        tvTitle.setTextColor(colorTitle);
        tvMessage.setTextColor(colorMessage);
        btnCancel.setTextColor(colorButton);
        btnOK.setTextColor(colorButton);

        if (!pathImageSmallTitle.isEmpty()) {
            imgImageSmallTitle.setVisibility(View.VISIBLE);
            Utils.displayImageWithPicasso(context, pathImageSmallTitle, imgImageSmallTitle);
        }

        if (!pathImageFullTitle.isEmpty()) {
            imgImageFullTitle.setVisibility(View.VISIBLE);
            Utils.displayImageWithPicasso(context, pathImageFullTitle, imgImageFullTitle);
        }

        if (!pathImageBelowMessage.isEmpty()) {
            imgImageBelowMessage.setVisibility(View.VISIBLE);
            Utils.displayImageWithPicasso(context, pathImageBelowMessage, imgImageBelowMessage);
        }

        // A full title image hides the title text even when a title string is set.
        if (!pathImageFullTitle.isEmpty()) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
        }

        // The title area shows if any one of the two title images or the title text is present.
        // For example, an empty title with only a small image still keeps it visible.
        if (!pathImageFullTitle.isEmpty() || !pathImageSmallTitle.isEmpty() || !title.isEmpty()) {
            viewTitle.setVisibility(View.VISIBLE);
        } else {
            viewTitle.setVisibility(View.GONE);
        }

        // The callback runs before dismiss, so it executes while sound and vibration are still on;
        // dismiss then fires the listener below that stops them, and nulling dialog keeps show()
        // and the timeout from acting on the closed dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionCancel != null) {
                    onActionCancel.run();
                }
                dialog.dismiss();
                dialog = null;
            }
        });

        // Same order as the cancel button: onActionOK first, then dismiss, then reset of the
        // field.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionOK != null) {
                    onActionOK.run();
                }
                dialog.dismiss();
                dialog = null;
            }
        });

        // Runs on every dismissal, including back-press cancel and the timeout, and undoes all
        // side effects started by show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null) {
                    onDismissListener.run();
                }
                Utils.stopCurrentRingtone();
                removeCallbackHandler();
                stopCurrentMedia();
                stopVibrate();
            }
        });

        // TYPE_SYSTEM_ALERT lets the dialog appear over other apps from a non-activity context;
        // Android requires the overlay permission for this window type.
        if (dialogTypeSystemWindow) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // The timeout runnable is only built here; show() is what posts it.
        setupHandler();

        return this;
    }

    /**
     * Any exception from removing the callback, such as handler still being null, is ignored so
     * the dismiss listener keeps going.
     */
    private void removeCallbackHandler() {
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the timeout 60,000 ms (1 × 60 × 1000) later on the thread that called create(), since
     * new Handler() binds to that thread's Looper.
     */
    private void startHandler() {
        handler.postDelayed(runnable, 1 * 60 * 1000);
    }

    private void setupHandler() {
        handler = new Handler();
        // After one minute unanswered: close the dialog and, on a critically low battery,
        // turn Wi-Fi off and show the low battery notification
        runnable = new Runnable() {
            @Override
            public void run() {
                // Elapsed time since show(). Because the post is delayed by exactly one minute, a
                // startTime of 1,000 and a run at 61,000 gives 60,000, which passes the check.
                long timeCount = System.currentTimeMillis() - startTime;
                if (timeCount >= 1 * 60 * 1000 && dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The level is the stored EXTRA_LEVEL value with 0 as default, so when nothing
                    // is stored the Wi-Fi and notification branch still runs.
                    int level = SharedPreference.getInt(context, "EXTRA_LEVEL", 0);

                    if (level <= 2) {
                        // Wi-Fi is switched off only when it is currently on.
                        if (Utils.getWifiState(context)) {
                            ChangeStateOptions.getInstance().changeWifiState(context, false);
                        }

                        NotificationCenter.getInstance(context).showNotificationBatteryLow();
                    }
                }
            }
        };
    }

    /**
     * The timer is posted before dialog.show(), so if showing throws, the timeout stays armed
     * while sound and vibration are skipped and the exception is only logged. Calling show() twice
     * posts the timer twice and resets startTime.
     */
    public void show() {
        try {
            if (dialog != null) {
                startTime = System.currentTimeMillis();
                startHandler();

                dialog.show();
                if (playSound) {
                    playSound();
                }
                if (vibrate) {
                    startVibrate();
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void playSound() {
        if (!pathSound.isEmpty()) {
            if (pathSound.contains("content://")) {
                Utils.playRingtone(context, pathSound);
            } else {
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(context, Uri.fromFile(new File(pathSound)));
                    // prepare() is synchronous and blocks until the file is ready; a missing or
                    // unreadable file throws, is logged, and nothing plays.
                    mediaPlayer.prepare();
                    // After playback finishes on its own the player releases itself and clears the
                    // field, so stopCurrentMedia then finds null and does nothing.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    });
                    mediaPlayer.start();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * The player is released even when it is not playing, and the field is cleared even if stop or
     * release throws.
     */
    private void stopCurrentMedia() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            mediaPlayer = null;
        }
    }

    /**
     * The pattern reads as wait 0 ms, vibrate 100, pause 200, vibrate 300, pause 400; repeat index
     * 0 loops it from the start until stopVibrate cancels it. Each call replaces the stored
     * Vibrator.
     */
    public void startVibrate() {
        long[] pattern = {0, 100, 200, 300, 400};
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Does nothing when startVibrate never ran.
     */
    public void stopVibrate() {
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }



    /**
     * Fills the fields of the one DialogAlert made in its constructor; build() returns that same
     * instance without calling create(), so callers still need build().create().show(), and a
     * second build() returns the same object.
     */
    public static class Builder {
        private DialogAlert dialogAlert;

        public Builder(Context context) {
            dialogAlert = new DialogAlert(context);
        }

        public Builder setTitle(String title) {
            dialogAlert.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            dialogAlert.message = message;
            return this;
        }

        public Builder setTextBtnCancel(String textCancel) {
            dialogAlert.textButtonCancel = textCancel;
            return this;

        }

        public Builder setTextBtnOK(String textOK) {
            dialogAlert.textButtonOK = textOK;
            return this;
        }

        public Builder setColorButton(int color) {
            dialogAlert.colorButton = color;
            return this;
        }

        public Builder setColorTitle(int color) {
            dialogAlert.colorTitle = color;
            return this;
        }

        public Builder setColorMessage(int color) {
            dialogAlert.colorMessage = color;
            return this;
        }

        public Builder setPathImageSmallTitle(String path) {
            dialogAlert.pathImageSmallTitle = path;
            return this;
        }

        public Builder setPathImageFullTitle(String path) {
            dialogAlert.pathImageFullTitle = path;
            return this;
        }

        public Builder setPathImageBelowMessage(String path) {
            dialogAlert.pathImageBelowMessage = path;
            return this;
        }

        public Builder setPlaySound(boolean play) {
            dialogAlert.playSound = play;
            return this;
        }

        public Builder setVibrate(boolean vibrate) {
            dialogAlert.vibrate = vibrate;
            return this;
        }

        public Builder setPathSound(String path) {
            dialogAlert.pathSound = path;
            return this;
        }

        public Builder setDialogTypeSystemWindow(boolean typeSystemWindow) {
            dialogAlert.dialogTypeSystemWindow = typeSystemWindow;
            return this;
        }

        public Builder onClickButtonCancel(Runnable onActionCancel) {
            dialogAlert.onActionCancel = onActionCancel;
            return this;
        }

        public Builder onClickButtonOK(Runnable onActionOK) {
            dialogAlert.onActionOK = onActionOK;
            return this;
        }

        public Builder onDismissDialogListener(Runnable onDismissListener) {
            dialogAlert.onDismissListener = onDismissListener;
            return this;
        }

        public DialogAlert build() {
            return dialogAlert;
        }
    }
}
