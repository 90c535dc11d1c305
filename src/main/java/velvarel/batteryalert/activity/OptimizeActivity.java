package velvarel.batteryalert.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.niw.utility.SharedPreference;

import java.util.List;

import velvarel.batteryalert.utils.Utils;

public class OptimizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ResolveInfo> apps = Utils.getApplicationInstalled(this);
        int closed = 0;
        if (apps != null) {
            for (ResolveInfo app : apps) {
                String packageName = app.activityInfo.packageName;
                if (!packageName.equals(getPackageName())) {
                    activityManager.killBackgroundProcesses(packageName);
                    closed++;
                }
            }
        }
        long extendedTime = SharedPreference.getLong(this, "OPTIMIZE_EXTENDED_TIME", 0L);
        SharedPreference.setLong(this, "OPTIMIZE_EXTENDED_TIME", extendedTime + closed * 60000L);
        setResult(RESULT_OK);
        finish();
    }
}
