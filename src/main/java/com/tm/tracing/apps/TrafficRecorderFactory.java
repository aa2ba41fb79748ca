/*
 * Devices on SDK 24 or later get a DefaultTrafficRecorder over MonitorManager's file storage, and
 * older ones get an AppTrafficManager directly.
 */
package com.tm.tracing.apps;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;

public final class TrafficRecorderFactory {

    private TrafficRecorderFactory() {
    }

    public static final TrafficRecorder create() {
        if (DeviceRuntime.getSdkVersion() >= 24) {
            return new DefaultTrafficRecorder(MonitorManager.getFileStorage());
        }
        return new AppTrafficManager();
    }
}
