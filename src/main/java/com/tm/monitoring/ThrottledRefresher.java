/*
 * Forwards refresh signals to the callback registry, and limits refreshIfDue's stop notice to once
 * per 30 seconds.
 */
package com.tm.monitoring;

import com.network.apis.SystemInfo;

class ThrottledRefresher {
    private long lastRefresh = 0;

    synchronized void refreshQos() {
        MonitorManager.getEventStore().notifyReset();
    }

    synchronized void refreshIfDue() {
        long now = SystemInfo.getNowMillis();
        // Math.abs also fires when the clock has moved back more than 30 seconds.
        if (Math.abs(now - lastRefresh) > 30000) {
            lastRefresh = now;
            MonitorManager.getEventStore().notifyStopped();
        }
    }
}
