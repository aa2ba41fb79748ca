/*
 * Forwards job scheduling, cancelling by id and cancelling of all jobs to the platform
 * JobScheduler behind the JobSchedulerProvider interface. The scheduler is looked up once, on
 * first use, and is null below Lollipop, where each call does nothing.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.os.Build
import com.tm.runtime.interfaces.JobSchedulerWrapper as JobSchedulerProvider

@SuppressLint("SystemServiceDetected")
class JobSchedulerWrapper(private val context: Context) :
  JobSchedulerProvider {

  /**
   * The lazy delegate defers the system-service lookup until the first call and then keeps the
   * result for all later calls.
   */
  private val scheduler by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
          }
    else {
            null
          }
  }

  private val jobScheduler: JobScheduler? get() = scheduler
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun scheduleJob(jobInfo: JobInfo) {
    jobScheduler?.schedule(jobInfo)
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun cancelJob(jobId: Int) {
    jobScheduler?.cancel(jobId)
  }
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun cancelAllJobs() {
    jobScheduler?.cancelAll()
  }
}
