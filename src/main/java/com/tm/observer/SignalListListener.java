/*
 * Receives physical channel configurations for one subscription id.
 */
package com.tm.observer;

import java.util.List;

import com.tm.signal.NpPhysicalChannelConfig;

public interface SignalListListener {
    void onPhysicalChannelConfigsChanged(List<NpPhysicalChannelConfig> configs, int subId);
}
