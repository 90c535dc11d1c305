/*
 * Kills the background processes of the installed apps that Utils.getApplicationInstalled returns,
 * except this app. It then adds one minute per killed package to the stored OPTIMIZE_EXTENDED_TIME
 * and returns RESULT_OK without showing a screen.
 */
package velvarel.batteryalert.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.niw.utility.SharedPreference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import velvarel.batteryalert.utils.Utils;

public class OptimizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ResolveInfo> apps = Utils.getApplicationInstalled(this);
        Set<String> closed = new HashSet<>();
        if (apps != null) {
            for (ResolveInfo app : apps) {
                String packageName = app.activityInfo.packageName;
                // The set makes each package count once even if it appears in several entries; for
                // example, 3 entries from 2 packages add 2 × 60000 = 120000 ms.
                if (!packageName.equals(getPackageName()) && closed.add(packageName)) {
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
        }
        long extendedTime = SharedPreference.getLong(this, "OPTIMIZE_EXTENDED_TIME", 0L);
        SharedPreference.setLong(this, "OPTIMIZE_EXTENDED_TIME", extendedTime + closed.size() * 60000L);
        setResult(RESULT_OK);
        finish();
    }
}
