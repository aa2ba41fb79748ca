/*
 * Reports progress of a timed task by polling elapsed real time every 100 ms on a Handler. abort
 * starts the clock and the first tick, and each tick calls onTaskStarted until elapsed reaches
 * task.getExecPeriod, then calls onTaskAborted. startTime and elapsed are static, so all instances
 * share one clock and starting another timer resets it.
 */
package com.tm.autotest;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;

public class ProgressTimer implements TaskExecutor, Handler.Callback {

    private static final int MSG_KICK_CLOCK = 0xC8;

    private static long startTime;
    private static long elapsed;
    /**
     * Built with the constructing thread's Looper, which must exist; every tick runs on that
     * thread.
     */
    private final  Handler         handler = new Handler(this);
    private AutoTestListener listener;
    private AutoTask         task;

    ProgressTimer(final AutoTestListener callback, final AutoTask task) {
        this.task = task;
        this.listener = callback;
    }

    /**
     * Updates the task progress.
     */
    private void updateProgress() {
        // elapsed is refreshed after this check, so each tick compares the value measured on the
        // previous tick. A period of 0 finishes on the first tick without dividing by it.
        if (elapsed < task.getExecPeriod()) {
            if (listener != null) {
                final long percent = elapsed * 100 / task.getExecPeriod();
                listener.onTaskStarted(task);
            }

            elapsed = Math.abs(SystemInfo.getElapsedRealtime() - startTime);

            handler.sendEmptyMessageDelayed(MSG_KICK_CLOCK, 100);
        } else {
            handler.removeCallbacksAndMessages(null);

            if (listener != null) {
                listener.onTaskAborted(task);
            }
        }
    }

    /**
     * Message dispatcher.
     *
     * @param msg Message
     * @return boolean
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(@NonNull final Message msg) {
        if (msg.what == MSG_KICK_CLOCK) {
            updateProgress();
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Stops the timer.
     *
     * @see TaskExecutor#start()
     */
    @Override
    public void start() {
        // Removing the pending tick stops polling, so neither onTaskStarted nor onTaskAborted is
        // called afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void abort() {
        startTime = SystemInfo.getElapsedRealtime();
        elapsed = 0L;

        if (listener != null) {
            listener.onTaskFinished(task);
        }

        handler.sendEmptyMessage(MSG_KICK_CLOCK);
    }

    @Override
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }
}
