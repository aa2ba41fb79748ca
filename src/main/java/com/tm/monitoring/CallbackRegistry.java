/*
 * Fans monitor events out to listener lists: version changes, background traffic byte counts,
 * roaming changes, monitor start and stop, and limit warnings or hits. The lists are static, so
 * every instance shares them. Each list is locked by synchronizing on itself. Most listeners are
 * called on the notifying thread while that lock is held, but each limit listener instead gets a
 * task on the main scheduler. Registering a listener already in a list, judged by equals, does
 * nothing.
 */
package com.tm.monitoring;

import com.tm.bgtraffic.TrafficListener;
import com.tm.limits.Limit;
import com.tm.limits.LimitListener;
import com.tm.observer.RoamingListener;
import com.tm.roaming.RoamingDetector.RoamingInfo;
import com.tm.scheduling.Schedulers;

import java.util.ArrayList;

public class CallbackRegistry {

    private static final ArrayList<MonitorStateListener> resetListeners = new ArrayList<>();
    private static final ArrayList<RoamingListener> roamingListeners = new ArrayList<>();
    private static final ArrayList<LimitListener> limitListeners = new ArrayList<>();
    private static final ArrayList<TrafficListener> bgTrafficListeners = new ArrayList<>();
    private static final ArrayList<VersionChangeListener> sampleListeners = new ArrayList<>();

    /**
     * Dispatched for a reached limit; it calls onLimitReached.
     */
    private static void addLimit(final LimitListener listener, final Limit l) {
        listener.onLimitReached(l);
    }

    /**
     * Dispatched for a limit at its warning level; it calls onLimitWarning.
     */
    private static void removeLimit(final LimitListener listener, final Limit l) {
        listener.onLimitWarning(l);
    }

    /**
     * Returns the shared list itself, not a copy, so code that changes it should hold its lock as
     * the notify methods do.
     */
    public ArrayList<TrafficListener> getBgTrafficListeners() {
        return bgTrafficListeners;
    }

    public void notifySample(int startVersion, int endVersion) {
        synchronized (sampleListeners) {
            if (sampleListeners.isEmpty()) {
                return;
            }

            // Listeners run under the list lock. A callback that registers on this same list from
            // inside would change it mid-iteration and make the loop throw
            // ConcurrentModificationException.
            for (VersionChangeListener l : sampleListeners) {
                l.onVersionChanged(startVersion, endVersion);
            }
        }
    }

    public void registerSampleListener(VersionChangeListener versionListener) {
        synchronized (sampleListeners) {
            if (!sampleListeners.contains(versionListener)) {
                sampleListeners.add(versionListener);
            }
        }
    }

    public void notifyBgTrafficStart(long rxBytes) {
        synchronized (bgTrafficListeners) {
            if (bgTrafficListeners.isEmpty()) {
                return;
            }

            for (final TrafficListener l : bgTrafficListeners) {
                l.onBytesSent(rxBytes);
            }
        }
    }

    public void notifyBgTrafficUpdate(long bytes) {
        synchronized (bgTrafficListeners) {
            if (bgTrafficListeners.isEmpty()) {
                return;
            }

            for (final TrafficListener l : bgTrafficListeners) {
                l.onBytesReceived(bytes);
            }
        }
    }

    public void notifyRoaming(RoamingInfo roaming) {
        synchronized (roamingListeners) {
            if (roamingListeners.isEmpty()) {
                return;
            }

            for (final RoamingListener l : roamingListeners) {
                l.onRoamingChanged(roaming);
            }
        }
    }

    public void notifyReset() {
        synchronized (resetListeners) {
            if (resetListeners.isEmpty()) {
                return;
            }

            // onStart and onStop are sent to the same list, so every reset listener gets both
            // events.
            for (final MonitorStateListener l : resetListeners) {
                l.onStart();
            }
        }
    }

    public void notifyStopped() {
        synchronized (resetListeners) {
            if (resetListeners.isEmpty()) {
                return;
            }

            for (final MonitorStateListener l : resetListeners) {
                l.onStop();
            }
        }
    }

    public void recordLimitReached(final Limit l) {
        synchronized (limitListeners) {
            if (limitListeners.isEmpty()) {
                return;
            }

            for (final LimitListener listener : limitListeners) {
                // One task per listener, each capturing that listener and the limit. The lock
                // covers only the posting, and when the task runs is up to the scheduler.
                Schedulers.getMainScheduler2().execute(() -> addLimit(listener, l));
            }
        }
    }


    public void recordLimitWarning(Limit l) {
        synchronized (limitListeners) {
            if (limitListeners.isEmpty()) {
                return;
            }

            for (final LimitListener listener : limitListeners) {
                Schedulers.getMainScheduler2().execute(() -> removeLimit(listener, l));
            }
        }
    }

    public void addLimitListener(LimitListener listener) {
        synchronized (limitListeners) {
            if (!limitListeners.contains(listener)) {
                limitListeners.add(listener);
            }
        }
    }
}
