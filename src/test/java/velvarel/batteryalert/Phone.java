package velvarel.batteryalert;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import io.realm.Realm;
import velvarel.batteryalert.controller.CalculateBatteryTime;
import velvarel.batteryalert.controller.NotificationCenter;
import velvarel.batteryalert.realmdb.RealmDBController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: a new app process, the battery intents it sends and its clock.
 * Tests that use it need {@code @Config(instrumentedPackages = "velvarel.batteryalert")} so that the app's
 * {@code System.currentTimeMillis()} reads the clock the test moves.
 */
public final class Phone {

    public static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
    public static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    public static final int FULL = BatteryManager.BATTERY_STATUS_FULL;
    /**
     * EXTRA_PLUGGED of 0 means running on battery.
     */
    public static final int UNPLUGGED = 0;
    public static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    public static final int USB = BatteryManager.BATTERY_PLUGGED_USB;

    public static final long MINUTE = 60_000L;

    /**
     * Set by boot(). at() and runUntil() count minutes from it.
     */
    private static long start;

    private Phone() {
    }

    /** A phone whose clock reads 2024-06-10 12:00 UTC (minutes are counted from here), the app newly installed. */
    public static Application boot() {
        // The singletons are cleared first, so their next getInstance binds to this test's
        // application instead of a previous one.
        newProcess();
        emptyDatabase();
        // A fixed start makes every clock reading, and every countdown built on it, the same on
        // each run.
        SystemClock.setCurrentTimeMillis(1_718_020_800_000L);
        start = now();
        Application application = RuntimeEnvironment.getApplication();
        // a phone has a default ringtone
        Settings.System.putString(application.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        return application;
    }

    /** The app's Realm database starts empty. */
    public static void emptyDatabase() {
        // Realm's static "store" and "watched" are emptied in place. Each must be a Map or a
        // Collection; any other type throws ClassCastException.
        try {
            for (String name : new String[]{"store", "watched"}) {
                Field field = Realm.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else ((Collection<?>) value).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new process of the app (after a reboot, say): its singletons start empty; preferences and database stay. */
    public static void newProcess() {
        // Only the named static fields are nulled. A name that no longer exists fails with
        // IllegalStateException.
        reset(NotificationCenter.class, "notificationCenter", "context");
        reset(CalculateBatteryTime.class, "calculateBatteryTime", "mContext");
        reset(RealmDBController.class, "realmDBController", "context", "realm");
    }

    /** The phone's wall clock, as the app reads it. */
    public static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /** The clock reading {@code minutes} after {@link #boot()}. */
    public static long at(double minutes) {
        // Fractions of a minute are rounded to the millisecond: at(1.5) is start + 90 000.
        return start + Math.round(minutes * MINUTE);
    }

    /** Lets the phone run (timers, posted work) until the clock reads {@code minutes} after boot. */
    public static void runUntil(double minutes) {
        long wait = at(minutes) - now();
        // The clock only moves forward. Asking for the current minute waits 0.
        if (wait < 0) throw new IllegalArgumentException("the clock is already past minute " + minutes);
        // Advances the clock and runs each timer and posted task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
    }

    /** Lets the phone run until {@code minutes} after boot, then changes the battery (the sticky ACTION_BATTERY_CHANGED). */
    public static void battery(double minutes, int level, int status, int plugged) {
        runUntil(minutes);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent(level, status, plugged));
        // Delivers the broadcast to the app's receivers before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sticky ACTION_BATTERY_CHANGED a phone has: 31.2 °C, 4.1 V, good health, Li-ion. */
    public static Intent intent(int level, int status, int plugged) {
        return AppLauncher.batteryIntent(level, status, plugged, 312, 4100);
    }

    private static void reset(Class<?> type, String... names) {
        try {
            for (String name : names) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
