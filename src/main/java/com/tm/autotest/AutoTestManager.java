/*
 * Wraps an AutoTestController: each run hands it a config, starts it and attaches a fresh
 * TaskStats as listener, while stop halts it and clears the stored stats. A persisted
 * sequence-active flag is set or cleared only when stopAll is true.
 */
package com.tm.autotest;

import androidx.annotation.NonNull;

import com.tm.prefs.local.AutoTestPrefs;

/**
 * Starts and stops auto test sequences and keeps the statistics of their tasks.
 */
public class AutoTestManager {
    private final AutoTestController scheduler = new AutoTestController();
    private TaskStats statsStore;
    private final AutoTestPrefs prefs = AutoTestPrefs.INSTANCE;

    /**
     * Runs only when the config loads from storage; a failed load leaves the current run
     * untouched.
     */
    private void startNewTask(boolean stopAll) {
        AutoTestConfig config = new AutoTestConfig();
        if (config.load()) {
            run(config, stopAll);
        }
    }

    public AutoTestConfig getTask() {
        return scheduler.getConfig();
    }

    /**
     * The event is dropped when the controller has no log.
     */
    public void forwardEvent(CallEvent event) {
        if (scheduler.getLog() != null) {
            scheduler.getLog().logDebug(event);
        }
    }

    /**
     * If start() reports false, the config is reset instead. Each run installs a fresh TaskStats as
     * the listener, and stopAll true also persists the sequence as active.
     */
    public void run(AutoTestConfig config, boolean stopAll) {
        scheduler.setConfig(config);
        if (!scheduler.start()) {
            scheduler.resetConfig();
        }
        if (stopAll) {
            prefs.setAutoTestSequenceActive(true);
        }
        statsStore = new TaskStats();
        scheduler.setListener(statsStore);
    }

    public void appendTaskInfo(StringBuilder sb) {
        if (getTask() != null) {
            getTask().appendDebugString(sb);
        }
    }

    public AutoTestController.SequenceStatus getCurrentState() {
        return scheduler.getStatus();
    }

    /**
     * Replaces the current run only if there is none, the new config is empty, or its id is
     * higher: with current id 3, a new id 4 restarts, while 3 again is ignored.
     */
    public void restartIfBetter(@NonNull AutoTestConfig config) {
        AutoTestConfig old = getTask();
        if (old == null || config.isEmpty() || config.getConfigId() > old.getConfigId()) {
            start(config);
        }
    }

    public void start(AutoTestConfig config) {
        run(config, false);
    }

    public void stop(boolean stopAll) {
        // The controller is stopped with true whatever stopAll is; stopAll only decides the
        // persisted flag.
        scheduler.stop(true);
        if (statsStore != null) {
            statsStore.clearStats();
        }
        if (stopAll) {
            prefs.setAutoTestSequenceActive(false);
        }
    }

    public void startNew() {
        startNewTask(false);
    }

    /**
     * Unlike stop(true), this keeps the persisted sequence-active flag.
     */
    public void cancel() {
        stop(false);
    }

}
