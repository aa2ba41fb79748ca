/*
 * Base class for the two tick sources. create picks one by SDK level, subclasses arm alarms or
 * jobs by id, and notifyListeners passes each fired id to the registered TickListeners.
 */
package com.tm.monitoring.servicehelper;

import com.lanberio.runtime.DeviceRuntime;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceScheduler {
    /**
     * Static, so one lock guards the listener lists of every instance.
     */
    private static final Object LOCK = new Object();

    private List<TickListener> listeners = new ArrayList<>();

    // alarms below API 26, jobs from API 26 on
    public static ServiceScheduler create() {
        if (DeviceRuntime.getSdkVersion() < 26) {
            return new AlarmScheduler();
        } else {
            return new JobScheduler2();
        }
    }

    public abstract void cancel();

    public abstract void schedule(int id, long delayMillis);

    public abstract void schedulePeriodic(int id, long intervalMillis);

    /**
     * Runs the listeners on the delivering thread while holding LOCK.
     */
    void notifyListeners(int id) {
        synchronized (LOCK) {
            if (!listeners.isEmpty()) {
                for (TickListener listener : listeners) {
                    listener.onTick(id);
                }
            }
        }
    }

    public void addListener(TickListener listener) {
        synchronized (LOCK) {
            // A listener already present by equals is not added again.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public interface TickListener {
        void onTick(int id);
    }
}
