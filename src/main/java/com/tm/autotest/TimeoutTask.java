/*
 * Runs a task's timeout on an AsyncTask: it sleeps in 500 ms steps until the deadline or a cancel,
 * and on expiry cancels the task's runner, marks the task EXTERNAL_TIMEOUT and reports progress to
 * the listener.
 */
package com.tm.autotest;

import android.os.AsyncTask;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;

class TimeoutTask extends AsyncTask {

    private AutoTestListener listener;
    private AutoTask task;

    TimeoutTask(AutoTestListener listener, AutoTask task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            long timeoutMillis;
            // -1 means no timeout; other values are seconds, so 30 sets the deadline 30000 ms past
            // the current elapsed realtime.
            if (task.timeoutSec == -1) {
                return null;
            } else {
                timeoutMillis = task.timeoutSec * 1000;
            }
            long endSystemTime = SystemInfo.getElapsedRealtime() + timeoutMillis;
            if (endSystemTime > 0) {
                while (SystemInfo.getElapsedRealtime() < endSystemTime && !isCancelled()) {
                    try {
                        Thread.sleep(500);
                    } catch (java.lang.InterruptedException ignored) {
                    }
                }
                // A cancel from finish2 ends the wait here, so a finished task is not marked as
                // timed out.
                if (isCancelled()) {
                    return null;
                }
                if (task.runner != null) {
                    task.runner.cancel2();
                    task.state = TaskStatus.EXTERNAL_TIMEOUT;
                    if (listener != null) {
                        listener.onTaskProgress(task);
                    }
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return null;
    }
}
