/*
 * A bound service that, from onCreate to onDestroy, runs a one-second tick on the main looper.
 * Each tick, if the last level UiHelper recorded is CONNECTED, adds one to a second count kept in
 * the private timer preferences and hands the formatted total to the listener. Because the count
 * lives in preferences, it survives restarts and goes on from where it stopped.
 */
package com.belnono.tunnel.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belnono.tunnel.activities.MainActivity;

import core.ConnectionLevel;
import core.UiHelper;
import strings.StringDecoder;

// Counts the connected time, a second each second while connected
public class TimerService extends Service {

    public interface TimerListener {
        void onTick(String timeStr);
    }

    public class TimerBinder extends Binder {
        public TimerService getService() {
            return TimerService.this;
        }
    }

    /**
     * Start value when the preferences hold no count yet; static, so it is shared by every
     * instance.
     */
    public static long defaultTime = 0;
    public TimerListener listener;
    public SharedPreferences prefs;
    private final IBinder binder = new TimerBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (UiHelper.lastLevel == ConnectionLevel.CONNECTED) {
                // Read, add one, write back: a stored 59 becomes 60, written with apply(), which
                // saves in the background.
                long time = prefs.getLong(StringDecoder.decode("", ""), defaultTime) + 1;
                prefs.edit().putLong(StringDecoder.decode("", ""), time).apply();
                if (listener != null) {
                    listener.onTick(formatTime(time));
                }
            }
            // Re-posted whether connected or not, so the tick keeps running until onDestroy
            // removes it; each delay counts from the end of this run, so ticks can fall behind
            // wall time.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // prefs is assigned before the first tick is posted, since the tick reads it.
        prefs = getSharedPreferences("timer", MODE_PRIVATE);
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public String formatTime(long seconds) {
        // The count is narrowed to int before formatting; a count above Integer.MAX_VALUE seconds
        // would wrap to a negative number.
        return MainActivity.formatDuration(null, (int) seconds);
    }
}
