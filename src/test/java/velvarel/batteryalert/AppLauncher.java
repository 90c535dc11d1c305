/*
 * Plays the host's side of a cold start under Robolectric. It puts a sticky battery intent,
 * granted permissions and a ringtone in place, launches MainActivity from the launcher, then
 * creates by hand the services and the HomeActivity it asked for. Nothing else in a test starts
 * them. Other tests share batteryIntent, launch and openStarted, while the start test prints the
 * home screen's values and saves a screenshot. openStarted must run after an activity has queued
 * its starts, since it reads them from the application's queue.
 */
package velvarel.batteryalert;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import velvarel.batteryalert.activity.HomeActivity;
import velvarel.batteryalert.activity.MainActivity;
import velvarel.batteryalert.model.Options;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the host's part only. Not part of the test run; run it with
 * mvn -q test -Dtest=AppLauncher -Dlevel=57 [-Dstatus=2 -Dplugged=1 -Dtemperature=312 -Dvoltage=4100]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The sticky battery intent a phone always has. */
    public static Intent batteryIntent(int level, int status, int plugged, int temperature, int voltage) {
        // Scale is fixed at 100, so the level reads directly as a percentage. Temperature and
        // voltage go in as given, in BatteryManager's units: tenths of a degree Celsius and
        // millivolts.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /** Launches MainActivity from the launcher, creates the services it starts and opens the HomeActivity it starts. */
    public static HomeActivity launch(Intent battery) {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity is built, so permission checks made while
        // starting succeed.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.VIBRATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        // Sent before MainActivity is built, so the sticky intent is already there when the app
        // first reads the battery.
        application.sendStickyBroadcast(battery);
        // a phone has a default ringtone
        Settings.System.putString(application.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(application, MainActivity.class.getName());
        // setup() takes the activity through create, start, resume and its first layout.
        // Activities and services it starts are only queued, not run.
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return openStarted(application);
    }

    /** The host's part after an activity started things: creates the started services, opens the started HomeActivity. */
    @SuppressWarnings("unchecked")
    public static HomeActivity openStarted(Application application) {
        Intent service;
        // Drains every queued service start. Each one is loaded by its component's class name,
        // then created and given one start command with flags 0 and start id 1.
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A queued service whose class cannot be loaded stops the run instead of being
                // skipped.
                throw new IllegalStateException(e);
            }
        }
        // Only the first queued activity start is taken, and it is treated as HomeActivity. Later
        // starts stay queued, which is why callers empty the queue afterwards.
        Intent home = shadowOf(application).getNextStartedActivity();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Runs the main-thread work posted while the screen was set up, so the returned activity
        // shows the values that work produced.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Looks a view up by its id name in the app package. It returns the text of a TextView,
     * otherwise the view's toString, or "null" when no view has that id.
     */
    static String text(View root, String id) {
        View view = root.findViewById(root.getResources().getIdentifier(id, "id", "velvarel.batteryalert"));
        return view instanceof TextView ? ((TextView) view).getText().toString() : String.valueOf(view);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void start() throws Exception {
        // Each battery value comes from a system property of the same name; the default is used
        // when the property is unset.
        HomeActivity home = launch(batteryIntent(Integer.getInteger("level", 57), Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING),
                Integer.getInteger("plugged", 0), Integer.getInteger("temperature", 312), Integer.getInteger("voltage", 4100)));
        View root = home.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("=== Battery Alert home screen ===\n");
        for (String id : new String[]{"tvTitle", "tvTemperature", "tvVoltage", "tvCapacity", "tvTechnology", "tvHeath", "tvStatus", "tvPlugged"}) {
            out.append(id).append(": ").append(text(root, id)).append('\n');
        }
        com.github.lzyzsd.circleprogress.CircleProgress circle = root.findViewById(R.id.circleProgress);
        out.append("level (circle): ").append(circle.getProgress()).append("%\n");
        out.append("time left: ").append(text(root, "tvHours")).append(" h ").append(text(root, "tvMinutes")).append(" min\n");
        View charging = root.findViewById(R.id.viewBatteryChargingInfo);
        // Speed and time to full are read only when the charging panel is visible.
        out.append("charging panel: ").append(charging.getVisibility() == View.VISIBLE ? "shown, speed " + text(root, "tvSpeed")
                + ", time to full " + text(root, "tvChargingTimeRemaining") : "hidden").append('\n');
        // HomeActivity's private arrOptions list is read by reflection to print each toggle's name
        // and on/off state.
        Field field = HomeActivity.class.getDeclaredField("arrOptions");
        field.setAccessible(true);
        for (Options options : (List<Options>) field.get(home)) {
            out.append("toggle ").append(options.getName()).append(": ").append(options.isActive() ? "on" : "off").append('\n');
        }
        System.out.println(out);

        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist
        // or the stream cannot be opened.
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: target/home.png");
    }
}
