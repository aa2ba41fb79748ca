/*
 * Collects Jobs, filters them by canRun on the calling thread and hands the rest as one TaskBatch
 * to the I/O scheduler, where each runs execute and then afterExecute. The static runLock has one
 * permit shared by all instances, so only one batch is in flight at a time, and the batch returns
 * it when done. Exceptions from any Job method are reported and do not stop the remaining jobs.
 */
package com.tm.util;

import androidx.annotation.VisibleForTesting;

import com.tm.monitoring.MonitorManager;
import com.tm.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Runs a batch of {@link Job}s on the I/O scheduler.
 */
public class TaskScheduler {
    /**
     * Taken in trySchedule and released in the finally of TaskBatch.run; being static, it keeps
     * two schedulers from running batches at once.
     */
    @VisibleForTesting static final Semaphore runLock = new Semaphore(1);

    private final StatsDatabase context;
    /**
     * Static state behind nextIntervalMs; null until its first call.
     */
    private static Long lastIntervalMs = null;
    private List<Job> jobs = new ArrayList<>();

    public TaskScheduler(StatsDatabase context) {
        this.context = context;
    }

    private List<Job> getRunnableJobs() {
        List<Job> runnableJobs = new ArrayList<>();
        for (Job job : jobs) {
            if (safeCanRun(job)) {
                runnableJobs.add(job);
            }
        }
        return runnableJobs;
    }

    private void logError(Exception exc) {
        MonitorManager.reportException(exc);
    }

    private boolean safeCanRun(Job job) {
        boolean can;
        try {
            can = job.canRun();
        } catch (Exception e) {
            can = false;
            logError(e);
        }
        return can;
    }

    /**
     * Returns true if the job is added to the schedule
     */
    public boolean addJob(Job job) {
        // null is refused; any other job is accepted, duplicates included, since ArrayList.add
        // returns true.
        return job != null && jobs.add(job);
    }

    /**
     * @return true if the job schedule is accepted, or false if the the schedule is full
     */
    public boolean trySchedule() {
        // canRun is evaluated here before dispatch, so jobs that decline never reach the batch.
        if (runLock.tryAcquire()) {
            List<Job> jobs = getRunnableJobs();
            Schedulers.getIoScheduler2().execute(new TaskBatch(jobs));
            return true;
        } else {
            // prevent stacking up a huge q.
            jobs.clear();
            return false;
        }
    }

    /**
     * The first call in the process returns 120000 ms (2 minutes), every later call 900000 ms (15
     * minutes).
     */
    public static long nextIntervalMs() {
        if (lastIntervalMs == null) {
            lastIntervalMs = 2L * 60L * 1000L;
        } else {
            lastIntervalMs = 15L * 60L * 1000L;
        }
        return lastIntervalMs;
    }

    /**
     * Wraps the runnable job into an I/O task.
     */
    private class TaskBatch implements Runnable {
        private List<Job> jobs;

        TaskBatch(List<Job> jobs) {
            this.jobs = jobs;
        }

        private void finishTask(Job job) {
            try {
                job.afterExecute();
            } catch (Exception e) {
                logError(e);
            }
        }

        private void executeTask(Job job) {
            try {
                job.execute(context);
            } catch (Exception e) {
                logError(e);
            }
        }

        @Override public void run() {
            try {
                // If the database is missing or not writable, no job runs and afterExecute is
                // skipped, yet the permit is still released.
                if (context != null && context.isDatabaseWritable()) {
                    for (Job job : jobs) {
                        executeTask(job);
                        // afterExecute runs even when execute threw, because each call is caught
                        // separately.
                        finishTask(job);
                    }
                }
            } finally {
                runLock.release();
            }
        }
    }
}
