/*
 * Launch step that shows no screen and hands over to HomeActivity. On first run it writes default
 * settings and dialog values, then sets FIRST_INSTALL. On every launch it stores the screen size,
 * sets up the image loader once per process and applies the language setting. It then starts the
 * battery status and notification services and opens HomeActivity, passing on a notification clean
 * action.
 */
package velvarel.batteryalert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.niw.utility.SharedPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import velvarel.batteryalert.service.BatteryStatusService;
import velvarel.batteryalert.service.NotificationService;
import velvarel.batteryalert.utils.Utils;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is written only after both defaults calls, so an exception in either leaves it
        // unset and the defaults run again on the next launch.
        if (!SharedPreference.getBoolean(this, "FIRST_INSTALL", false)) {
            Utils.setDefaultSettings(this);
            Utils.setDefaultAlertDialogValue(this);
            SharedPreference.setBoolean(this, "FIRST_INSTALL", true);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        SharedPreference.setInt(this, Utils.Keys.SCREEN_WIDTH, displayMetrics.widthPixels);
        SharedPreference.setInt(this, Utils.Keys.SCREEN_HEIGHT, displayMetrics.heightPixels);

        // The check skips init when an earlier launch in the same process already set up the
        // loader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        Utils.setDefaultLanguage(this, false);

        startService(new Intent(this, BatteryStatusService.class));
        startService(new Intent(this, NotificationService.class));

        Intent intent = new Intent(this, HomeActivity.class);
        if ("NOTIFICATION_CLEAN_ACTION".equals(getIntent().getAction())) {
            intent.putExtra("NOTIFICATION_CLEAN_ACTION", true);
        }
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back from HomeActivity does not
        // return to it.
        finish();
    }
}
