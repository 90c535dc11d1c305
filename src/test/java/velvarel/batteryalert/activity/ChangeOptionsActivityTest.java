/*
 * Checks the notification's brightness button. Each pass builds ChangeOptionsActivity with the
 * brightness action and expects the stored brightness, the brightness mode and the window's
 * brightness to move one step, with the activity finishing.
 */
package velvarel.batteryalert.activity;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeOptionsActivityTest {

    @Test
    public void brightnessFromTheNotificationStepsTo50And100ThenAutoThen10And30Percent() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        // Expected stored values for each press, starting from 102. The third press turns on auto
        // mode and leaves the stored value at 255.
        int[] steps = {130, 255, 255, 25, 75};
        for (int i = 0; i < steps.length; i++) {
            Intent intent = new Intent(app, ChangeOptionsActivity.class).setAction("NOTIFICATION_CHANGE_BRIGHTNESS_ACTION");
            ChangeOptionsActivity activity = Robolectric.buildActivity(ChangeOptionsActivity.class, intent).setup().get();
            assertEquals(steps[i], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
            assertEquals(i == 2 ? 1 : 0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
            // The window brightness is compared as the stored value divided by 255, skipped on the
            // auto press.
            if (i != 2)
                assertEquals(steps[i] / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
            assertTrue(activity.isFinishing());
        }
    }
}
