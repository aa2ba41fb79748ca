package com.tm.monitoring;

import android.telephony.SubscriptionManager;

import androidx.annotation.Nullable;

import com.tm.observer.QosListener;
import com.tm.qos.DisplayInfoRecord;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last telephony display info (override network type) per subscription that the
 * observers reported.
 */
public class TelephonyDisplayInfoHolder implements QosListener {

    private final ConcurrentHashMap<Integer, DisplayInfoRecord> bySubscription = new ConcurrentHashMap<>();

    @Nullable
    private volatile DisplayInfoRecord last;

    @Override
    public void onQosChanged(DisplayInfoRecord info, int subId) {
        if (info != null) {
            bySubscription.put(subId, info);
            last = info;
        }
    }

    /** The display info of the data subscription, else the last one reported. */
    @Nullable
    public DisplayInfoRecord getCurrentDisplayInfo() {
        final DisplayInfoRecord data = bySubscription.get(SubscriptionManager.getDefaultDataSubscriptionId());
        return data != null ? data : last;
    }

    /** The display info of the voice subscription, or null. */
    @Nullable
    public DisplayInfoRecord getDefaultDisplayInfo() {
        return bySubscription.get(SubscriptionManager.getDefaultVoiceSubscriptionId());
    }
}
