/*
 * Declares scheduling a JobInfo and cancelling one job by id or all jobs.
 */
package com.tm.runtime.interfaces;

import android.app.job.JobInfo;

public interface JobSchedulerWrapper {
    void cancelAllJobs();

    void cancelJob(final int jobId);

    void scheduleJob(final JobInfo job);
}
