package com.ixvoza.mCare.ui.models;

import com.ixvoza.mCare.utils.arch.SingleLiveEvent;

public final class LiveDataRefresher {
    /**
     * The generic helper captures the wildcard type so the value can be set back.
     */
    public static final void refresh(SingleLiveEvent<?> singleLiveEvent) {
        reassignValue(singleLiveEvent);
    }

    // Sets the current value again so that observers are notified
    private static final <T> void reassignValue(SingleLiveEvent<T> liveData) {
        liveData.setValue(liveData.getValue());
    }
}
