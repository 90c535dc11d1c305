/*
 * Handles a tap on a notification button without showing a screen. The intent's action picks
 * either the mobile data change or the next brightness step, ChangeStateOptions applies it, and
 * the activity finishes at once.
 */
package velvarel.batteryalert.activity;

import android.app.Activity;
import android.os.Bundle;

import velvarel.batteryalert.controller.ChangeStateOptions;
import velvarel.batteryalert.utils.Constants;
import velvarel.batteryalert.utils.Constants.ACTION;
import velvarel.batteryalert.utils.Utils;

public class ChangeOptionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent with no action, or with any other action, matches neither branch, because
        // equals on the constant returns false for null. It only finishes.
        String action = getIntent().getAction();
        if (ACTION.NOTIFICATION_CHANGE_MOBILE_DATA_ACTION.equals(action)) {
            ChangeStateOptions.getInstance().setMobileDataState(this);
        } else if (ACTION.NOTIFICATION_CHANGE_BRIGHTNESS_ACTION.equals(action)) {
            // Cycles brightness 10% -> 30% -> 50% -> 100% -> auto, as the home grid does
            int brightness = Utils.getCurrentBrightness(this);
            // Auto mode is checked before the level because the stored level can still read full
            // brightness while auto is on. Checking the level first would send auto back to auto
            // instead of down to 10 %.
            if (Utils.isAutoBrightnessMode(this)) {
                ChangeStateOptions.getInstance().changeBrightness(this, Constants.BRIGHTNESS_10);
            } else if (brightness >= Constants.BRIGHTNESS_100) {
                ChangeStateOptions.getInstance().setAutoBrightness(this, true);
            } else if (brightness >= Constants.BRIGHTNESS_50) {
                ChangeStateOptions.getInstance().changeBrightness(this, Constants.BRIGHTNESS_100);
            } else if (brightness >= Constants.BRIGHTNESS_30) {
                ChangeStateOptions.getInstance().changeBrightness(this, Constants.BRIGHTNESS_50);
            } else {
                ChangeStateOptions.getInstance().changeBrightness(this, Constants.BRIGHTNESS_30);
            }
        }
        finish();
    }
}
