/*
 * Checks that the boot-completed receiver declared for the package resets both the time-left and
 * charging-left records to the level and time at boot, and starts the battery status and
 * notification services in that order. Earlier history is built by calling the battery-changed
 * receiver directly while Phone moves a simulated clock in minutes. A process restart and a
 * two-hour gap come before the boot broadcast. The last step checks that the first drain row after
 * boot is measured from the boot time.
 */
package velvarel.batteryalert.receiver;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.niw.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import velvarel.batteryalert.Phone;
import velvarel.batteryalert.model.BatteryChargingLeft;
import velvarel.batteryalert.model.BatteryTimeLeft;
import velvarel.batteryalert.realmdb.BatteryDrain;
import velvarel.batteryalert.realmdb.RealmDBController;
import velvarel.batteryalert.service.BatteryStatusService;
import velvarel.batteryalert.service.NotificationService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velvarel.batteryalert.Phone.AC;
import static velvarel.batteryalert.Phone.CHARGING;
import static velvarel.batteryalert.Phone.DISCHARGING;
import static velvarel.batteryalert.Phone.MINUTE;
import static velvarel.batteryalert.Phone.UNPLUGGED;

/** Job 19: on BOOT_COMPLETED the time-left and charging-left records start from the current level and both services start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "velvarel.batteryalert")
public class BootUpReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = Phone.boot();
    }

    @Test
    public void bootRefreshesBothRecordsWithTheCurrentLevelAndStartsBothServices() throws Exception {
        // before: the app watched a charge from 60 to 61 % and a discharge to 60 %
        BatteryChangedReceiver watching = new BatteryChangedReceiver();
        // Direct onReceive calls skip broadcast delivery and the looper, so each reading is
        // handled at once at the clock's current minute.
        watching.onReceive(app, Phone.intent(60, CHARGING, AC));
        Phone.runUntil(3);
        watching.onReceive(app, Phone.intent(61, CHARGING, AC));
        watching.onReceive(app, Phone.intent(61, DISCHARGING, UNPLUGGED));
        Phone.runUntil(10);
        watching.onReceive(app, Phone.intent(60, DISCHARGING, UNPLUGGED));

        // off for two hours, then the phone boots at 45 %
        Phone.newProcess();
        Phone.runUntil(130);
        // This sticky intent carries the 45 % level that the checks after boot expect to find.
        app.sendStickyBroadcast(Phone.intent(45, DISCHARGING, UNPLUGGED));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With the package set, the query reads the manifest declarations, and BootUpReceiver must
        // be the first receiver for BOOT_COMPLETED.
        List<ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0);
        assertEquals(BootUpReceiver.class.getName(), declared.get(0).activityInfo.name);
        app.sendBroadcast(boot);
        // The broadcast is not sticky; idling the looper delivers it to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(45, SharedPreference.getInt(app, "EXTRA_LEVEL", 0));
        for (JSONObject record : new JSONObject[]{BatteryTimeLeft.getObjectBatteryLeft(app), BatteryChargingLeft.getObjectChargingLeft(app)}) {
            assertEquals(45, record.getInt("OLD_LEVEL"));
            // Both records must point at the boot moment, minute 130, not at the readings from
            // before the restart.
            assertEquals(Phone.at(130), record.getLong("OLD_TIME"));
        }
        List<ComponentName> started = new ArrayList<>();
        // Started intents are popped in order until none are left. Each one is built into its
        // service class and given a start command with flags 0 and start id 1, so the services
        // actually run.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent());
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
        // List equality also checks the start order.
        assertEquals(List.of(new ComponentName(app, BatteryStatusService.class), new ComponentName(app, NotificationService.class)), started);

        // watching goes on from the boot: the next level took 5 minutes, not the two hours off
        Phone.battery(135, 44, DISCHARGING, UNPLUGGED);
        // The drain log returns the newest row first.
        BatteryDrain last = RealmDBController.getInstance(app).getBatteryRemainingLog(0, 0).get(0);
        assertEquals(44, last.realmGet$level());
        // The 5 minutes are 135 − 130, measured from boot, not from the reading at minute 10.
        assertEquals(5 * MINUTE, last.realmGet$timeLostOnLevel());
    }
}
