/*
 * Counts down a break timer in a started service and stores elapsed time, so a restart resumes
 * where the last run stopped. RunCountDownTimer takes the remaining milliseconds as timerValue
 * minutes minus timerConsumed milliseconds, both read through SharedPrefers. Each tick adds 1000
 * to timerConsumed, posts mm:ss on EventBus and sends the COUNTDOWN_BR broadcast. When the
 * countdown finishes, an empty UpdateTimer is posted.
 */
package com.app.amacode;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.amacode.events.UpdateTimer;
import com.app.amacode.utilities.SharedPrefers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class TimerService extends Service {
    private final static String TAG = "TimerService";

    public static final String COUNTDOWN_BR = "com.app.amacode.countdown_br";
    CountDownTimer cdt = null;

    /**
     * One intent is reused for every broadcast; each tick overwrites its countdown extra.
     */
    Intent bi = new Intent(COUNTDOWN_BR);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //Method used to run count down timer
    private void RunCountDownTimer() {
        // Cancelling first keeps repeated start commands from running two timers at once.
        if (cdt != null)
            cdt.cancel();
        SharedPrefers.saveBoolean(getApplicationContext(), "timerStarted", true);
        int value = SharedPrefers.getInteger(getApplicationContext(), "timerValue", 2);
        int consumed = SharedPrefers.getInteger(getApplicationContext(), "timerConsumed", 0);
        // With the defaults, 2 minutes and 30,000 ms consumed give 120,000 - 30,000 = 90,000 ms
        // left.
        int finalvalue = (value * 60 * 1000) - consumed;
        if (finalvalue > 0) {
            cdt = new CountDownTimer(finalvalue, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    bi.putExtra("countdown", millisUntilFinished);
                    long millis = millisUntilFinished;
                    int x = SharedPrefers.getInteger(getApplicationContext(), "timerConsumed", 0);
                    int finalx = x + 1000;
                    SharedPrefers.saveInteger(getApplicationContext(), "timerConsumed", finalx);
                    // 90,000 ms formats as 01:30; the minutes field drops whole hours.
                    String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    EventBus.getDefault().post(new UpdateTimer(hms));
                    Log.i(TAG, "Countdown: " + hms);
                    sendBroadcast(bi);
                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "Timer Finished");
                    SharedPrefers.saveBoolean(getApplicationContext(), "timerStoppedd", true);
                    EventBus.getDefault().post(new UpdateTimer(""));
                }
            };
            cdt.start();
        } else {
            // Nothing is left, so finished is reported at once and no timer is started.
            SharedPrefers.saveBoolean(getApplicationContext(), "timerStoppedd", true);
            EventBus.getDefault().post(new UpdateTimer(""));
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopSelf();
        if (cdt != null)
            cdt.cancel();
        setRunning(false);
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Starting timer...");
        setRunning(true);
        RunCountDownTimer();
        // START_STICKY asks the system to recreate the service after killing it, and the stored
        // timerConsumed lets the new run resume.
        return START_STICKY;
    }

    private void setRunning(boolean isRunning) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("PREF_IS_RUNNING", isRunning);
        editor.apply();
    }

    public static boolean isRunning(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        return pref.getBoolean("PREF_IS_RUNNING", false);
    }
}
