/*
 * Runs one action after a delay, either on the Timer's background thread or through
 * MainThreadUtils when mainThread is set. Each schedule call cancels the previous task, so only
 * the latest delay takes effect.
 */
package com.ixvoza.mCare.utils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public final class TimerRunner {

    protected Timer timer = new Timer();
    protected TimerTask task;
    protected final Runnable action;
    protected boolean mainThread;

    public TimerRunner(@NonNull Runnable action, boolean mainThread) {
        this.action = action;
        this.mainThread = mainThread;
    }

    /**
     * Cancelling drops every pending task, and a cancelled Timer cannot schedule again, so a fresh
     * one is created.
     */
    public void reset() {
        timer.cancel();
        timer.purge();
        timer = new Timer();
    }

    public void schedule(@IntRange(from = 0) long delay) {
        if (this.task != null) {
            task.cancel();
        }
        this.task = new TimerTask() {

            @Override
            public void run() {
                if (!mainThread)
                    action.run();
                else
                    MainThreadUtils.runOnMainThread(action);
            }

        };
        timer.schedule(task, delay);
    }

}
