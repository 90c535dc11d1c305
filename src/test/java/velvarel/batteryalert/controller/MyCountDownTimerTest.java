/*
 * Checks that the countdown timer reports whole hours and minutes through its callback and keeps
 * reporting as looper time passes, until it reaches zero or is stopped. Each run builds a timer
 * with the application context and records every callback as an "h:m" string. Time moves only when
 * the test drives the paused main looper of Robolectric.
 */
package velvarel.batteryalert.controller;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static velvarel.batteryalert.Phone.MINUTE;

/** The countdown behind the home screen's and the notification's time left and time to full. */
@RunWith(RobolectricTestRunner.class)
public class MyCountDownTimerTest {

    /**
     * Cleared by each start, so a test that starts several timers reads only the latest timer's
     * output.
     */
    private final List<String> shown = new ArrayList<>();

    private MyCountDownTimer start(long millis) {
        shown.clear();
        MyCountDownTimer timer = new MyCountDownTimer.Builder(RuntimeEnvironment.getApplication())
                .setCountDownTime(millis)
                .setCallBack((hours, minutes) -> shown.add(hours + ":" + minutes))
                .build();
        timer.start();
        // Runs the tasks already queued without moving the clock, so the report made at start is
        // recorded before start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return timer;
    }

    private void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheWholeHoursAndMinutesLeft() {
        start(0);
        assertEquals("0:0", shown.get(0));
        // 59 min 59 s shows "0:59" because the seconds are dropped, not rounded up.
        start(59 * MINUTE + 59_000);
        assertEquals("0:59", shown.get(0));
        start(60 * MINUTE + 30_000);
        assertEquals("1:0", shown.get(0));
        start((5 * 60 + 16) * MINUTE);
        assertEquals("5:16", shown.get(0));
        // The 68-hour timer is stopped at once, and only its first report is checked.
        start(68 * 60 * MINUTE).stop();
        assertEquals("68:0", shown.get(0));
    }

    @Test
    public void countsDownAMinuteAtATimeToZeroAndStopsWhenStopped() {
        start(2 * MINUTE + 30_000);
        runFor(MINUTE);
        runFor(MINUTE);
        runFor(30_000);
        assertEquals(List.of("0:2", "0:2", "0:1", "0:0", "0:0"), shown); // at start, then 2:30, 1:30, 0:30 left, then the end

        MyCountDownTimer timer = start(10 * MINUTE);
        timer.stop();
        // Five minutes pass after stop, and nothing is added beyond the two entries made while
        // starting.
        runFor(5 * MINUTE);
        assertEquals(List.of("0:10", "0:10"), shown);
    }
}
