/*
 * Delivers scheduler ticks through the platform JobScheduler. Each schedule call registers this
 * object with NetPerformJobService, builds a JobInfo for the job service class and replaces any
 * job with the same id. When the service starts a job, onStartJob passes its id to the
 * ServiceScheduler listeners. cancel unregisters and cancels every job through the wrapper.
 */
package com.tm.monitoring.servicehelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.lanberio.runtime.NetPerformClasses;
import com.tm.runtime.interfaces.JobSchedulerWrapper;
import com.ixvoza.netperform.runtime.NetPerformJobService;

@TargetApi(21)
@SuppressLint("MissingPermission")
public class JobScheduler2 extends ServiceScheduler implements NetPerformJobService.JobServiceListener {

    // replaces any pending job with the same id
    private void scheduleJob(JobInfo jobInfo) {
        JobSchedulerWrapper scheduler = DeviceRuntime.getJobSchedulerWrapper();
        scheduler.cancelJob(jobInfo.getId());
        scheduler.scheduleJob(jobInfo);
    }

    /**
     * All jobs target the same job service class, and only the id tells them apart.
     */
    private JobInfo.Builder getJobBuilder(int jobId) {
        ComponentName componentName = new ComponentName(MonitorManager.getContext(), NetPerformClasses.INSTANCE.getJobServiceClass());

        return new JobInfo.Builder(jobId, componentName);
    }

    @Override
    public void cancel() {
        NetPerformJobService.unregisterListener(this);
        DeviceRuntime.getJobSchedulerWrapper().cancelAllJobs();
    }

    @Override
    public void schedule(int jobId, long alarmIntervalMs) {
        NetPerformJobService.registerListener(this);
        JobInfo.Builder builder = this.getJobBuilder(jobId);
        // One-shot: the job runs no earlier than alarmIntervalMs from now.
        builder.setMinimumLatency(alarmIntervalMs);
        this.scheduleJob(builder.build());
    }

    @Override
    public void schedulePeriodic(int jobId, long alarmIntervalMs) {
        NetPerformJobService.registerListener(this);
        JobInfo.Builder builder = this.getJobBuilder(jobId);
        builder.setPeriodic(alarmIntervalMs);
        // A persisted job survives device reboots; the platform requires the
        // RECEIVE_BOOT_COMPLETED permission for this.
        builder.setPersisted(true);
        this.scheduleJob(builder.build());
    }

    @Override
    public void onStartJob(JobParameters params) {
        // Only the job id reaches the listeners; the other job parameters are not passed on.
        notifyListeners(params.getJobId());
    }

    @Override
    public void onStopJob(JobParameters params) {
    }
}
