/*
 * Holds shared app-wide values: alert timings in milliseconds, default battery levels, broadcast
 * and notification action names, shell commands, activity request codes, brightness steps, and
 * groups of string keys nested as inner interfaces. Every interface field is implicitly public,
 * static and final, so callers read them as constants without creating an instance.
 */
package velvarel.batteryalert.utils;

public interface Constants {

    String SHARE_LINK = "https://play.google.com/store/apps/details?id=com.example.batteryalert";

    /**
     * Durations are in milliseconds; for example 240000 / 60000 = 4 minutes.
     */
    long timeChargeByAC = 240000; // ~ 4m 00s

    long timeChargeByUSB = 480000; // ~ 8m 00s

    long timeChargeByWifi = 300000; // ~ 5m 00s

    long timeLostOnLevel = 900000; // ~ 15m 00s

    /**
     * Evaluates to 300000 ms, the same value as timeChargeByWifi; the product is computed in int
     * and widened to long, well below the int limit.
     */
    long timeLostOnLevelWhenHaveConnection = 5 * 60 * 1000; // 5m

    int DEFAULT_FULL_LEVEL = 100;

    /**
     * Battery levels are percentages, so both defaults lie within 0 to 100.
     */
    int DEFAULT_LOW_LEVEL = 14;

    String BROADCAST_RECEIVER_BATTERY_CHANGE = "BROADCAST_RECEIVER_BATTERY_CHANGE";

    String BROADCAST_RECEIVER_BRIGHTNESS_CHANGE = "BROADCAST_RECEIVER_BRIGHTNESS_CHANGE";

    /**
     * Shell commands for switching airplane mode.
     */
    String COMMAND_FLIGHT_MODE_1 = "settings put global airplane_mode_on";

    /**
     * Both commands end without a value, so the caller must append the new state before running
     * them.
     */
    String COMMAND_FLIGHT_MODE_2 = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state";

    String NOTIFICATION_MAIN_ACTION = "NOTIFICATION_MAIN_ACTION";

    String NOTIFICATION_CLEAN_ACTION = "NOTIFICATION_CLEAN_ACTION";

    /**
     * Each request code is distinct, so a result callback can tell which request it is answering.
     */
    int RC_SIGN_IN = 9001;

    String GOOGLE_SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    int REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS = 1002;

    int REQUEST_CODE_GRANT_RECORD_AUDIO_PERMISSIONS = 1003;

    int REQUEST_CODE_GRANT_CAMERA_PERMISSIONS = 1004;

    int REQUEST_CODE_GRANT_GET_ACCOUNTS_PERMISSIONS = 1005;

    int REQUEST_CODE_GRANT_STORAGE_PERMISSIONS = 1006;

    int REQUEST_CODE_OPEN_CAMERA = 1007;

    int REQUEST_CODE_CHOOSE_IMAGE_GALLERY = 1008;

    int REQUEST_CODE_OPTIMIZE_BATTERY = 1009;

    /**
     * Steps on the 0 to 255 screen brightness scale; for example 25 / 255 is about 9.8%, close to
     * the 10 in its name.
     */
    int BRIGHTNESS_10 = 25;
    int BRIGHTNESS_30 = 75;
    int BRIGHTNESS_50 = 130;
    int BRIGHTNESS_100 = 255;

    /**
     * Keys for toggleable device options; each value equals its field name.
     */
    interface TypeOptions {
        String WIFI = "WIFI";
        String MOBILE_DATA = "MOBILE_DATA";
        String BLUETOOTH = "BLUETOOTH";
        String GPS = "GPS";
        String AIRPLANE = "AIRPLANE";
        String BRIGHTNESS = "BRIGHTNESS";
        String SOUND = "SOUND";
        String VIBRATE = "VIBRATE";
    }

    interface ACTION {
        String NOTIFICATION_CHANGE_WIFI_ACTION = "NOTIFICATION_CHANGE_WIFI_ACTION";
        String NOTIFICATION_CHANGE_MOBILE_DATA_ACTION = "NOTIFICATION_CHANGE_MOBILE_DATA_ACTION";
        String NOTIFICATION_CHANGE_BLUETOOTH_ACTION = "NOTIFICATION_CHANGE_BLUETOOTH_ACTION";
        String NOTIFICATION_CHANGE_BRIGHTNESS_ACTION = "NOTIFICATION_CHANGE_BRIGHTNESS_ACTION";
        String NOTIFICATION_CHANGE_AIRPLANE_ACTION = "NOTIFICATION_CHANGE_AIRPLANE_ACTION";
        String NOTIFICATION_CHANGE_RINGER_MODE_ACTION = "NOTIFICATION_CHANGE_RINGER_MODE_ACTION";
    }


    interface TypeAlertDialog {
        String DIALOG_BATTERY_FULL = "DIALOG_BATTERY_FULL";
        String DIALOG_BATTERY_LOW = "DIALOG_BATTERY_LOW";
    }

    interface TypeImageDialog {
        String IMAGE_FULL_TITLE = "IMAGE_FULL_TITLE";
        String IMAGE_BELOW_MESSAGE = "IMAGE_BELOW_MESSAGE";
        String IMAGE_SMALL_TITLE = "IMAGE_SMALL_TITLE";
    }

    interface ColorType {
        String TITLE = "TITLE";
        String MESSAGE = "MESSAGE";
        String BUTTON = "BUTTON";
    }

    interface ColorDialog {
        String DIALOG_ALERT_BATTERY_FULL = "DIALOG_ALERT_BATTERY_FULL";
        String DIALOG_ALERT_BATTERY_LOW = "DIALOG_ALERT_BATTERY_LOW";
    }

    /**
     * FAQ holds "FAQs" rather than its field name, so comparisons must use the constant, not a
     * spelled-out name.
     */
    interface MENU {
        String HOME = "HOME";
        String BATTERY_DRAIN = "BATTERY_DRAIN";
        String BATTERY_CHARGE = "BATTERY_CHARGE";
        String SHARE = "SHARE";
        String ABOUT = "ABOUT";
        String FAQ = "FAQs";
        String SETTINGS = "SETTINGS";
        String DONATE = "DONATE";
    }

    /**
     * Unlike the other groups, these values are lowercase and differ from their field names.
     */
    interface FIREBASE {
        String ABOUT = "about";
        String USERS = "users";
        String OUR_APPLICATIONS = "our_applications";
    }
}
