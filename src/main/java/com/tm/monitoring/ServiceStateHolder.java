package com.tm.monitoring;

import com.tm.qos.ServiceStateSnapshot;

/**
 * Gives the service state of the default subscription (CallGenerator dials only in service).
 */
public interface ServiceStateHolder {
    ServiceStateSnapshot getDefaultServiceState();
}
