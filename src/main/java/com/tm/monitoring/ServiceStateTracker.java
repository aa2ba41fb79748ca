package com.tm.monitoring;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.qos.ServiceStateSnapshot;

/**
 * Service state of the data and of the voice subscription.
 */
public class ServiceStateTracker {

    public ServiceStateSnapshot getDataSnapshot() {
        return DeviceRuntime.getSignalProviderForData().getServiceState();
    }

    public ServiceStateSnapshot getVoiceSnapshot() {
        return DeviceRuntime.getSignalProviderForVoice().getServiceState();
    }
}
