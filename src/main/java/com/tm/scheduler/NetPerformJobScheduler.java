package com.tm.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.os.Build;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.lanberio.runtime.NetPerformClasses;
import com.tm.runtime.interfaces.JobSchedulerWrapper;
import com.ixvoza.netperform.runtime.NetPerformJobService;

/**
 * This class can schedule periodic jobs which will be executed by the NetPerformJobService.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class NetPerformJobScheduler implements NetPerformJobService.JobServiceListener {

    /**
     * The job is always bound to the job service class from NetPerformClasses, whatever the id.
     */
    private JobInfo.Builder createJobBuilder(final int id) {
        final ComponentName serviceName = new ComponentName(MonitorManager.getContext(), NetPerformClasses.INSTANCE.getJobServiceClass());
        return new JobInfo.Builder(id, serviceName);
    }

    /**
     * Cancel (If one is running), then apply job info
     *
     * @param jobInfo jobParams.
     */
    private void scheduleJob(final JobInfo jobInfo) {
        final JobSchedulerWrapper jobScheduler = DeviceRuntime.getJobSchedulerWrapper();
        // Cancelling first makes the new JobInfo fully replace any job already scheduled under the
        // same id.
        jobScheduler.cancelJob(jobInfo.getId());
        jobScheduler.scheduleJob(jobInfo);
    }

    /**
     * Schedule a job.
     *
     * @param jobId    job ID
     * @param interval job run interval
     */
    public void schedulePeriodicJob(int jobId, long interval) {
        schedulePeriodicJobWithNetwork(jobId, interval, JobInfo.NETWORK_TYPE_ANY);
    }

    /**
     * Schedule a job.
     *
     * @param jobId        job ID
     * @param interval     job run interval
     * @param networkTypes network type required for job execution.
     */
    public void schedulePeriodicJobWithNetwork(int jobId, long interval, int networkTypes) {
        // JobScheduler exists only from Lollipop, so on older API levels nothing is registered or
        // scheduled.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The job service reports job start and stop to this listener.
        NetPerformJobService.registerListener(this);
        // The interval is in milliseconds. Persisted jobs survive a reboot, which the platform
        // allows only with the boot-completed permission. Retries back off linearly from 15
        // minutes (900000 ms).
        final JobInfo jobInfo = createJobBuilder(jobId)
                .setPeriodic(interval)
                .setPersisted(true)                                         //persisted after restart of the device
                .setRequiredNetworkType(networkTypes)
                .setBackoffCriteria(900000L, JobInfo.BACKOFF_POLICY_LINEAR) //15 minutes initial back-off
                .build();
        scheduleJob(jobInfo);
    }

    /**
     * Does nothing here; subclasses override it to do the job's work.
     */
    @Override
    public void onStartJob(JobParameters jobParameters) {
        //nothing
    }

    @Override
    public void onStopJob(JobParameters jobParameters) {
        //nothing
    }

}
