package com.tm.monitoring;

import androidx.annotation.Nullable;

import com.tm.observer.SignalListListener;
import com.tm.signal.NpPhysicalChannelConfig;

import java.util.List;

/**
 * Keeps the last physical channel configurations that the observers reported.
 */
public class PhysicalChannelTracker implements SignalListListener {

    @Nullable
    private volatile List<NpPhysicalChannelConfig> configs;

    @Override
    public void onPhysicalChannelConfigsChanged(List<NpPhysicalChannelConfig> configs, int subId) {
        this.configs = configs;
    }

    @Nullable
    public List<NpPhysicalChannelConfig> getConfigs() {
        return configs;
    }
}
