/*
 * Relays JobScheduler start and stop callbacks to a static, lock-guarded list of
 * JobServiceListener objects. Each callback is moved onto the event scheduler. For a start,
 * listeners are notified there and the job is then marked finished, while a stop only notifies.
 * Exceptions thrown by listeners are reported through MonitorManager instead of propagating.
 */
package com.ixvoza.netperform.runtime;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.tm.monitoring.MonitorManager;
import com.tm.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetPerformJobService extends JobService {

    public interface JobServiceListener {
        void onStartJob(JobParameters params);
        void onStopJob(JobParameters params);
    }
    /**
     * Shared by every instance of the service, and all access goes through lock.
     */
    private static List<JobServiceListener> listeners = new ArrayList<>();
    private static final Object lock = new Object();


    private void runStart(final JobParameters params) {
        try {
            notifyStart(params);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            // Passing false here means the job is not rescheduled. If a listener throws, the
            // exception is reported and this call still runs.
            jobFinished(params, false);
        }
    }

    private void runStop(final JobParameters params) {
        try {
            notifyStop(params);

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    private void notifyStart(JobParameters params) {
        // The lock is held while listeners run, so calls to register or unregister from other
        // threads block until every listener returns. A listener that registers or unregisters
        // from inside its own callback changes the list while it is being iterated.
        synchronized (lock) {
            if (!listeners.isEmpty()) {
                for (JobServiceListener listener : listeners) {
                    listener.onStartJob(params);
                }
            }
        }
    }

    private void notifyStop(JobParameters params) {
        synchronized (lock) {
            if (!listeners.isEmpty()) {
                for (JobServiceListener listener : listeners) {
                    listener.onStopJob(params);
                }
            }
        }
    }

    public static void registerListener(JobServiceListener listener) {
        synchronized (lock) {
            // A listener already present is not added twice, so it is notified once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregisterListener(JobServiceListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }





    @Override
    public boolean onStartJob(final JobParameters params) {
        Schedulers.getEventScheduler2().execute(() -> runStart(params));
        // True tells JobScheduler the work continues on another thread; runStart ends it with
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Schedulers.getEventScheduler2().execute(() -> runStop(params));
        // False asks JobScheduler not to reschedule the stopped job.
        return false;
    }

}
