/*
 * Counts down a duration given in milliseconds and reports the remaining whole hours and minutes
 * to an optional callback. Reports happen once at start, on each one-minute tick and as 0, 0 on
 * finish. The Builder sets the context, duration and callback, then build returns the configured
 * instance. start must run before stop, since stop cancels the timer that start creates.
 */
package velvarel.batteryalert.controller;

import android.content.Context;
import android.os.CountDownTimer;

public class MyCountDownTimer {

    private CountDownTimer countDownTimer;

    public long time = 0;

    public interface OnTickCountDownTime {
        public void onTick(int hour, int minute);
    }

    public OnTickCountDownTime onTickCountDownTime;
    public Context mContext;

    public void start() {
        // A 60000 ms interval gives one tick per minute.
        countDownTimer = new CountDownTimer(time, 60000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Leftover seconds are dropped. For example, 5,400,000 ms gives 1 hour, then
                // (5,400,000 − 3,600,000) / 60,000 = 30 minutes.
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
                int minutes = (int) ((millisUntilFinished - (1000 * 60 * 60 * hours)) / (1000 * 60));
                if (onTickCountDownTime != null)
                    onTickCountDownTime.onTick(hours, minutes);
            }

            @Override
            public void onFinish() {
                if (onTickCountDownTime != null)
                    onTickCountDownTime.onTick(0, 0);
            }
        }.start();

        // Reports the full duration synchronously, before any callback from the timer itself.
        int hours = (int) (time / (1000 * 60 * 60));
        int minutes = (int) ((time - (1000 * 60 * 60 * hours)) / (1000 * 60));
        if (onTickCountDownTime != null)
            onTickCountDownTime.onTick(hours, minutes);
    }

    public void stop() {
        countDownTimer.cancel();
    }

    public static class Builder {

        /**
         * build returns this same instance on every call, so setters called after build still
         * change it.
         */
        private MyCountDownTimer myCountDownTimer = new MyCountDownTimer();

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            myCountDownTimer.mContext = context;
        }

        public Builder setCountDownTime(long time) {
            myCountDownTimer.time = time;
            return this;
        }

        public Builder setCallBack(OnTickCountDownTime onTickCountDownTime) {
            myCountDownTimer.onTickCountDownTime = onTickCountDownTime;
            return this;
        }

        public MyCountDownTimer build() {
            return myCountDownTimer;
        }
    }

}
