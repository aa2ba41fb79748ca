/*
 * Runs one task on a worker thread: run starts a TimeoutTask, calls abort on the task executor,
 * then polls every 500 ms until finished is set. finish2 and cancel2 both end that wait through
 * releaseResources, which disposes of the executor, quits the handler thread and sets finished.
 * finish2 also cancels the timeout, while cancel2, which TimeoutTask calls on expiry, first calls
 * start on the executor.
 */
package com.tm.autotest;

import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.tm.monitoring.MonitorManager;
import com.tm.util.ErrorLogger;

import java.lang.ref.WeakReference;

class AutoTestRunnable implements Runnable {

    private static final String TAG = AutoTestRunnable.class.getSimpleName();

    /**
     * Held weakly, so a collected executor is skipped in run and cancel2, and run then waits for a
     * finish or cancel.
     */
    WeakReference<TaskExecutor> listenerRef;
    private TimeoutTask timeoutTask;

    HandlerThread handlerThread;

    /**
     * Set only by releaseResources; it is the exit condition of the loop in run.
     */
    private boolean finished = false;

    AutoTestRunnable(@NonNull AutoTestListener listener, @NonNull AutoTask task, TaskExecutor taskExecutor) {
        this(listener, task, taskExecutor, null);
    }

    /**
     * A null thread leaves handlerThread null, so releaseResources has no thread to quit.
     */
    AutoTestRunnable(@NonNull AutoTestListener listener, @NonNull AutoTask task, TaskExecutor taskExecutor, HandlerThread thread) {
        timeoutTask = new TimeoutTask(listener, task);
        if (thread != null) {
            handlerThread = thread;
        }
        this.listenerRef = new WeakReference<>(taskExecutor);
    }

    private void releaseResources() {
        if (listenerRef != null) {
            if (listenerRef.get() != null)
                listenerRef.get().dispose();
            listenerRef.clear();
            listenerRef = null;
        }
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.interrupt();
            handlerThread.quit();
            handlerThread = null;
        }
        finished = true;
    }

    public void cancel2() {
        ErrorLogger.debug(TAG, "AutoTestRunnable call cancel()");
        // A failure in the executor is reported and does not keep releaseResources from running.
        try {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().start();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        releaseResources();
    }

    public void finish2() {
        ErrorLogger.debug(TAG, "AutoTestRunnable call finish()");
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
            timeoutTask = null;
        }
        releaseResources();
    }

    @Override
    public void run() {
        try {
            if (listenerRef != null && listenerRef.get() != null) {
                if (timeoutTask != null) {
                    timeoutTask.execute();
                }
                listenerRef.get().abort();
            }
            while (!finished) {
                try {
                    Thread.sleep(500);
                } catch (java.lang.InterruptedException ignored) {
                }
            }
            ErrorLogger.debug(TAG, "run() end");
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }
}
