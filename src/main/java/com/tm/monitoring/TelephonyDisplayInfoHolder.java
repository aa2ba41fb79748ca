package com.tm.monitoring;

import androidx.annotation.Nullable;

import com.tm.observer.QosListener;
import com.tm.qos.DisplayInfoRecord;

/**
 * Keeps the last telephony display info (override network type) that the observers reported.
 */
public class TelephonyDisplayInfoHolder implements QosListener {

    @Nullable
    private volatile DisplayInfoRecord current;

    @Override
    public void onQosChanged(DisplayInfoRecord info, int subId) {
        current = info;
    }

    @Nullable
    public DisplayInfoRecord getCurrentDisplayInfo() {
        return current;
    }
}
