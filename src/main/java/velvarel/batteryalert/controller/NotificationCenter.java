/*
 * Builds and posts the app's notifications: an ongoing battery status panel, an ongoing
 * quick-settings panel, and one-shot alerts for a full and a low battery. One shared instance
 * keeps the Context from the latest getInstance call, and every method uses it, so getInstance
 * must run before anything else. BatteryInformation reads the sticky battery broadcast and stored
 * estimates to derive a countdown in milliseconds. When that countdown changes,
 * showNotificationBatteryInformation restarts a MyCountDownTimer; its tick callback stores hours
 * and minutes and reposts the status panel. Each notification kind has a fixed ID, so posting
 * again replaces it and the dismiss methods cancel by that ID.
 */
package velvarel.batteryalert.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;
import com.niw.utility.UtilLibs;

import java.util.ArrayList;

import velvarel.batteryalert.R;
import velvarel.batteryalert.activity.MainActivity;
import velvarel.batteryalert.adapter.OptionsStateAdapter;
import velvarel.batteryalert.model.Options;
import velvarel.batteryalert.service.NotificationService;
import velvarel.batteryalert.utils.Constants;
import velvarel.batteryalert.utils.Utils;

public final class NotificationCenter {

    /**
     * One ID per notification kind; notify with an ID already showing replaces that notification
     * instead of adding a second one.
     */
    public static int NOTIFICATION_ID = 1188;
    public static int NOTIFICATION_OPTIONS_ID = 1199;
    public static int NOTIFICATION_BATTERY_FULL = 1177;
    public static int NOTIFICATION_BATTERY_LOW = 1166;
    /**
     * The single instance and the context it uses; context is static and is overwritten on every
     * getInstance call, so all later work uses the most recent caller's context.
     */
    private static NotificationCenter notificationCenter;
    private static Context context;
    /**
     * Battery snapshot, created lazily on first use and never replaced by this class; callers can
     * still change its public fields through getBatteryInformation.
     */
    private BatteryInformation batteryInformation;
    /**
     * Stays null until the status panel is first posted; the tick callback relies on that to avoid
     * posting before showNotificationBatteryInformation has run.
     */
    private RemoteViews remoteViews;
    private RemoteViews remoteViewsOptions;
    /**
     * Last countdown length handed to the timer, compared on each post to decide whether the timer
     * must restart.
     */
    public long timeRemaining = 0;
    private OptionsStateAdapter optionsStateAdapter;
    private ArrayList<Options> arrOptions = new ArrayList<>();
    private MyCountDownTimer countDownTimerBatteryRemaining;
    /**
     * Latest values from the timer tick; both are 0 until the first tick, so the first post shows
     * zero hours and minutes.
     */
    private int hoursRemaining;
    private int minutesRemaining;

    /**
     * Private so getInstance is the only way to obtain the instance.
     */
    private NotificationCenter() {

    }

    /**
     * Creates the instance once but replaces the stored context on every call.
     */
    public static NotificationCenter getInstance(Context mContext) {
        if (notificationCenter == null)
            notificationCenter = new NotificationCenter();
        context = mContext;
        return notificationCenter;
    }

    /**
     * Lazily creates the snapshot, which reads the battery state at once, so the context must
     * already be set.
     */
    public BatteryInformation getBatteryInformation() {
        if (batteryInformation == null)
            batteryInformation = new BatteryInformation();
        return batteryInformation;
    }

    /**
     * Posts or refreshes the ongoing status panel; it is also called from every timer tick.
     */
    public void showNotificationBatteryInformation() {
        // An unset preference counts as enabled; when disabled, any visible panel is cancelled and
        // nothing is built.
        if (!SharedPreference.getBoolean(context, "SHOW_BATTERY_STATUS_NOTIFICATION", true)) {
            dismissBatteryNotification();
            return;
        }
        Utils.setDefaultLanguage(context, false);
        // A new RemoteViews on every post means the layout starts from its XML defaults and
        // carries only the updates set below.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        if (batteryInformation == null)
            batteryInformation = new BatteryInformation();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setPriority(Notification.PRIORITY_MAX);

        //region Main
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction("NOTIFICATION_MAIN_ACTION");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The main and clean PendingIntents share request code 0 and flags 0 but differ in action,
        // so Android keeps them apart and each opens MainActivity with its own action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        //endregion

        //region clean
        Intent cleanIntent = new Intent(context, MainActivity.class);
        cleanIntent.setAction("NOTIFICATION_CLEAN_ACTION");
        cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingCleanIntent = PendingIntent.getActivity(context, 0, cleanIntent, 0);
        //endregion

        remoteViews.setOnClickPendingIntent(R.id.btnClean, pendingCleanIntent);
        // Icon and label follow the level and charging status read when the snapshot was created.
        remoteViews.setImageViewResource(R.id.imgBatteryStatus, batteryInformation.getBatteryStatusIcon());
        remoteViews.setTextViewText(R.id.tvTimeRemaining, batteryInformation.getBatteryStatus());
        remoteViews.setTextViewText(R.id.tvBatteryPercent, batteryInformation.level + "%");
        // Temperature is already in degrees here, because the snapshot divides the raw tenths by
        // 10.
        remoteViews.setTextViewText(R.id.tvBatteryTemperature, String.format(context.getString(R.string.format_temperature), String.valueOf(batteryInformation.temperature)));
        remoteViews.setTextViewText(R.id.tvHours, Utils.digitTwoNumber(hoursRemaining));
        remoteViews.setTextViewText(R.id.tvMinutes, Utils.digitTwoNumber(minutesRemaining));
        // The timer restarts only when the estimate changes; each tick calls back into this
        // method, so restarting unconditionally would reset the countdown on every tick.
        if (timeRemaining != batteryInformation.getTimeRemaining()) {
            timeRemaining = batteryInformation.getTimeRemaining();
            DebugLog.loge("status: " + batteryInformation.status);
            DebugLog.loge("timeRemaining: " + timeRemaining);
            startCountDown();
        }

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(remoteViews);
        mBuilder.setAutoCancel(false);
        // Passing the level picks a matching entry from the level-list drawable, so the status bar
        // icon tracks the percentage.
        mBuilder.setSmallIcon(R.drawable.battery_level_list, batteryInformation.level);
        Notification notification = mBuilder.build();
        // Assigning instead of OR-ing replaces every flag the builder set, leaving only
        // FLAG_NO_CLEAR so clear-all does not remove the panel.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Stops the old timer first so only one timer ever ticks into the callback.
     */
    private void startCountDown() {
        if (countDownTimerBatteryRemaining != null)
            countDownTimerBatteryRemaining.stop();
        // The countdown length comes from getTimeRemaining, in milliseconds.
        countDownTimerBatteryRemaining = (new MyCountDownTimer.Builder(context)
                .setCountDownTime(batteryInformation.getTimeRemaining())
                .setCallBack(callBackCountDownTimeBatteryRemaining).build());
        countDownTimerBatteryRemaining.start();
    }

    /**
     * Cancels only the status panel; the timer is not stopped here.
     */
    public void dismissBatteryNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Posts or refreshes the quick-settings panel; unlike the status panel it stays hidden unless
     * the preference was set to true.
     */
    public void showNotificationOptions() {
        if (!SharedPreference.getBoolean(context, "SHOW_OPTIONS_STATUS_NOTIFICATION", false)) {
            dismissOptionsNotification();
            return;
        }
        remoteViewsOptions = new RemoteViews(context.getPackageName(), R.layout.layout_notification_options);
        Utils.setDefaultLanguage(context, false);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setPriority(Notification.PRIORITY_MAX);


        // States are read once per post; the icons change only when this method runs again.
        boolean isWifi = Utils.getWifiState(context);
        boolean isMobileData = Utils.getMobileDataState(context);
        boolean isBluetooth = Utils.getBluetoothState();
        boolean isAirplane = Utils.getAirplaneState(context);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction("NOTIFICATION_MAIN_ACTION");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        //region Wi-Fi
        Intent actionChangeWiFiIntent = new Intent(context, NotificationService.class);
        actionChangeWiFiIntent.setAction("NOTIFICATION_CHANGE_WIFI_ACTION");
        PendingIntent pendingChangeWiFiIntent = PendingIntent.getService(context, 0, actionChangeWiFiIntent, 0);
        // endregion

        // region Mobile data
        Intent actionChangeMobileDataIntent = new Intent(context, NotificationService.class);
        actionChangeMobileDataIntent.setAction("NOTIFICATION_CHANGE_MOBILE_DATA_ACTION");
        PendingIntent pendingChangeMobileDataIntent = PendingIntent.getService(context, 0, actionChangeMobileDataIntent, 0);
        //endregion

        // region Bluetooth
        Intent actionChangeBluetoothIntent = new Intent(context, NotificationService.class);
        actionChangeBluetoothIntent.setAction("NOTIFICATION_CHANGE_BLUETOOTH_ACTION");
        PendingIntent pendingChangeBluetoothIntent = PendingIntent.getService(context, 0, actionChangeBluetoothIntent, 0);
        //endregion

        // region Airplane
        Intent actionChangeAirplaneIntent = new Intent(context, NotificationService.class);
        actionChangeAirplaneIntent.setAction("NOTIFICATION_CHANGE_AIRPLANE_ACTION");
        PendingIntent pendingChangeAirplaneIntent = PendingIntent.getService(context, 0, actionChangeAirplaneIntent, 0);
        //endregion

        // region Ringer Mode
        Intent actionChangeRingerModeIntent = new Intent(context, NotificationService.class);
        actionChangeRingerModeIntent.setAction("NOTIFICATION_CHANGE_RINGER_MODE_ACTION");
        PendingIntent pendingChangeRingerModeIntent = PendingIntent.getService(context, 0, actionChangeRingerModeIntent, 0);
        //endregion

        // region brightness
        Intent actionChangeBrightnessIntent = new Intent(context, NotificationService.class);
        actionChangeBrightnessIntent.setAction("NOTIFICATION_CHANGE_BRIGHTNESS_ACTION");
        PendingIntent pendingChangeBrightnessIntent = PendingIntent.getService(context, 0, actionChangeBrightnessIntent, 0);
        //endregion

        int iconRingerMode = R.drawable.volume_active;
        String textRingerMode = context.getString(R.string.lbl_sound);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                iconRingerMode = R.drawable.vibrate_active;
                textRingerMode = context.getString(R.string.lbl_vibrate);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                iconRingerMode = R.drawable.volume_active;
                textRingerMode = context.getString(R.string.lbl_sound);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                iconRingerMode = R.drawable.volume_off;
                textRingerMode = context.getString(R.string.lbl_mute);
                break;
        }
        remoteViewsOptions.setImageViewResource(R.id.imgWiFi, isWifi ? R.drawable.wifi_active : R.drawable.wifi);
        remoteViewsOptions.setImageViewResource(R.id.imgMobileData, isMobileData ? R.drawable.mobile_data_active : R.drawable.mobile_data);
        remoteViewsOptions.setImageViewResource(R.id.imgBluetooth, isBluetooth ? R.drawable.bluetooth_active : R.drawable.bluetooth);
        remoteViewsOptions.setImageViewResource(R.id.imgAirplane, isAirplane ? R.drawable.airplane_active : R.drawable.airplane);
        remoteViewsOptions.setImageViewResource(R.id.imgRingerMode, iconRingerMode);
        // The brightness icon is chosen from the current brightness value, or the auto icon when
        // automatic brightness is on.
        remoteViewsOptions.setImageViewResource(R.id.imgBrightness, getStateImageBrightness(Utils.getCurrentBrightness(context)));
        remoteViewsOptions.setTextViewText(R.id.tvRingerMode, textRingerMode);

        remoteViewsOptions.setOnClickPendingIntent(R.id.btnWifi, pendingChangeWiFiIntent);
        remoteViewsOptions.setOnClickPendingIntent(R.id.btnMobileData, pendingChangeMobileDataIntent);
        remoteViewsOptions.setOnClickPendingIntent(R.id.btnBluetooth, pendingChangeBluetoothIntent);
        remoteViewsOptions.setOnClickPendingIntent(R.id.btnAirplane, pendingChangeAirplaneIntent);
        remoteViewsOptions.setOnClickPendingIntent(R.id.btnRingerMode, pendingChangeRingerModeIntent);
        remoteViewsOptions.setOnClickPendingIntent(R.id.btnBrightness, pendingChangeBrightnessIntent);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(remoteViewsOptions);
        mBuilder.setAutoCancel(false);
        // Uses the launcher icon, so this panel has no level-dependent status bar icon.
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = mBuilder.build();

        // Flags are replaced by FLAG_NO_CLEAR alone, as for the status panel.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_OPTIONS_ID, notification);
    }

    /**
     * Checks from the top: at or above Constants.BRIGHTNESS_100 gives brightness_3, then 110 and
     * up brightness_2, 65 and up brightness_1, below 65 brightness_0; for example 80, if below
     * Constants.BRIGHTNESS_100, gives brightness_1.
     */
    private int getStateImageBrightness(int currentBrightness) {
        int image = R.drawable.brightness_3;
        if (currentBrightness >= Constants.BRIGHTNESS_100)
            image = R.drawable.brightness_3;
        else if (currentBrightness >= 110)
            image = R.drawable.brightness_2;
        else if (currentBrightness >= 65)
            image = R.drawable.brightness_1;
        else if (currentBrightness < 65)
            image = R.drawable.brightness_0;

        // Automatic brightness mode overrides whatever level was matched above.
        if (Utils.isAutoBrightnessMode(context))
            image = R.drawable.brightness_auto;

        return image;

    }

    /**
     * Cancels only the quick-settings panel.
     */
    public void dismissOptionsNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_OPTIONS_ID);
    }

    /**
     * One-shot alert that the battery is full; an unset preference counts as enabled.
     */
    public void showNotificationBatteryFull() {
        if (!SharedPreference.getBoolean(context, "SHOW_ALERT_BATTERY_FULL", true))
            return;
        Utils.setDefaultLanguage(context, false);
        // A local variable that shadows the field, so posting this alert does not affect the null
        // check in the tick callback.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_battery_full);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        //region Main
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction("NOTIFICATION_MAIN_ACTION");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        //endregion

        remoteViews.setImageViewResource(R.id.imgIcon, R.drawable.battery_status_green);
        remoteViews.setTextViewText(R.id.tvMessage, context.getString(R.string.lbl_notification_message_battery_full));
        // Shows the posting time as 24-hour hours and minutes.
        remoteViews.setTextViewText(R.id.tvTime, UtilLibs.getDateTime(System.currentTimeMillis(), "HH:mm"));

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(remoteViews);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.mipmap.ic_checked);
        Notification notification = mBuilder.build();
        // Defaults are OR-ed so both sound and vibration are added to any already present.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // FLAG_AUTO_CANCEL replaces all other flags, so tapping the alert removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_BATTERY_FULL, notification);
    }

    /**
     * One-shot low-battery alert; it reuses the full-battery layout and changes only the icon and
     * message.
     */
    public void showNotificationBatteryLow() {
        if (!SharedPreference.getBoolean(context, "SHOW_ALERT_BATTERY_LOW", true))
            return;
        // Local shadowing variable, as in the full-battery alert.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_battery_full);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        //region Main
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction("NOTIFICATION_MAIN_ACTION");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        //endregion

        remoteViews.setImageViewResource(R.id.imgIcon, R.drawable.battery_status_red);
        // The message format receives the level stored under EXTRA_LEVEL (0 when absent) and a
        // separate "%" string as its two arguments.
        remoteViews.setTextViewText(R.id.tvMessage, String.format(context.getString(R.string.lbl_notification_message_battery_low), String.valueOf(SharedPreference.getInt(context, "EXTRA_LEVEL", 0)), "%"));
        remoteViews.setTextViewText(R.id.tvTime, UtilLibs.getDateTime(System.currentTimeMillis(), "HH:mm"));

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContent(remoteViews);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.battery_low_notification);
        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_BATTERY_LOW, notification);
    }

    //region Class
    public class BatteryInformation {
        /**
         * Percentage derived from the raw level and scale, normally 0 to 100; the time fields
         * below are in milliseconds.
         */
        public int level;
        public int status;
        public long timeRemaining;
        public long timeChargeRemaining;
        public long standByExtendedTime;
        public float temperature;
        public int plugged;

        /**
         * Reads the battery state during construction, so the outer context must be set before an
         * instance is created.
         */
        public BatteryInformation() {
            setDefaultValue();
        }

        /**
         * Picks an icon by ten-percent bucket, for example level 47 gives the 40 icon and anything
         * below 20 keeps the 10 icon; charging or full overrides the bucket.
         */
        public int getBatteryStatusIcon() {
            int icon = R.mipmap.ic_battery_10_grey;
            if (level >= 100)
                icon = R.mipmap.ic_battery_grey;
            else if (level >= 90)
                icon = R.mipmap.ic_battery_90_grey;
            else if (level >= 80)
                icon = R.mipmap.ic_battery_80_grey;
            else if (level >= 70)
                icon = R.mipmap.ic_battery_70_grey;
            else if (level >= 60)
                icon = R.mipmap.ic_battery_60_grey;
            else if (level >= 50)
                icon = R.mipmap.ic_battery_50_grey;
            else if (level >= 40)
                icon = R.mipmap.ic_battery_40_grey;
            else if (level >= 30)
                icon = R.mipmap.ic_battery_30_grey;
            else if (level >= 20)
                icon = R.mipmap.ic_battery_20_grey;

            if (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL)
                icon = R.mipmap.ic_battery_charging_grey;
            return icon;
        }

        /**
         * Uses the charge label with the plug type only while charging, and the remaining-time
         * label in every other status.
         */
        public String getBatteryStatus() {
            String statusText = context.getString(R.string.lbl_time_remaining);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                statusText = context.getString(R.string.lbl_time_charge_remaining) + " (" +
                        Utils.getPlugType(context, plugged) + ")";
            return statusText;
        }

        /**
         * Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and just
         * returns the last sticky battery intent.
         */
        public void setDefaultValue() {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = context.registerReceiver(null, intentFilter);

            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Float division before truncation keeps precision: raw 150 on scale 200 gives 75, raw
            // 1 on scale 3 gives 33.
            level = (int) ((float) rawLevel / scale * 100.0f);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // The extra is in tenths of a degree, so 287 becomes 28.7.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // Stored estimates read back as 0 when absent, and getTimeRemaining treats 0 as not
            // yet estimated.
            timeRemaining = SharedPreference.getLong(context, "TIME_LEFT", 0);
            timeChargeRemaining = SharedPreference.getLong(context, "TIME_CHARGE_LEFT", 0);
            standByExtendedTime = SharedPreference.getLong(context, "OPTIMIZE_EXTENDED_TIME", 0);
        }

        /**
         * Fills in missing estimates, stores them, and returns either the charge time while
         * charging or the capped discharge time otherwise.
         */
        public long getTimeRemaining() {
            // Estimate the charge time per missing percent from the plug type
            if (timeChargeRemaining == 0) {
                // For example level 60 on AC gives 40 times Constants.timeChargeByAC; with no
                // matching plug type the value stays 0 and 0 is stored.
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                    timeChargeRemaining = (100 - level) * Constants.timeChargeByAC;
                else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                    timeChargeRemaining = (100 - level) * Constants.timeChargeByWifi;
                else if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                    timeChargeRemaining = (100 - level) * Constants.timeChargeByUSB;
                // Storing the estimate lets later snapshots reuse it instead of recomputing.
                SharedPreference.setLong(context, "TIME_CHARGE_LEFT", timeChargeRemaining);
            }
            // Caps the extension at 36 hours, 129,600,000 ms; the cap applies only to this field,
            // not to the stored preference.
            if (standByExtendedTime > 36 * 60 * 60 * 1000)
                standByExtendedTime = 36 * 60 * 60 * 1000;

            if (timeRemaining == 0) {
                // Without a stored value, discharge time is assumed proportional to the level and
                // is stored for reuse.
                timeRemaining = Constants.timeLostOnLevel * level;
                SharedPreference.setLong(context, "TIME_LEFT", timeRemaining);
            }

            // The sum is capped at 68 hours, 244,800,000 ms, which still fits in an int; for
            // example 40 h plus 36 h gives 76 h and is cut to 68 h.
            long totalCountDownTime = timeRemaining + standByExtendedTime;
            if (totalCountDownTime > 68 * 60 * 60 * 1000)
                totalCountDownTime = 68 * 60 * 60 * 1000;

            // While charging, the charge estimate replaces the discharge total entirely and
            // neither cap applies to it.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                totalCountDownTime = timeChargeRemaining;

            return totalCountDownTime;
        }
    }

    //endregion

    private MyCountDownTimer.OnTickCountDownTime callBackCountDownTimeBatteryRemaining = new MyCountDownTimer.OnTickCountDownTime() {
        // Called by the timer with the hours and minutes left; reposting re-checks the preference,
        // so if the panel was turned off the next tick cancels it instead.
        @Override
        public void onTick(int hours, int minutes) {
            // Stored first because the repost below reads these fields to fill the time views.
            hoursRemaining = hours;
            minutesRemaining = minutes;
            // post the notification again (with new views) to show the countdown
            if (remoteViews != null)
                showNotificationBatteryInformation();
        }
    };
}
