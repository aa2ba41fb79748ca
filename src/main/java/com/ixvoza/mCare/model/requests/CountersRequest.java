/*
 * Request for the "counters" target that yields BoltOnCounterResponse. Callers build it with only
 * the screen, then configure the refresh flag and the number through the setters.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BoltOnCounterResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Counters request.
 */
@ServiceCall(resultType = BoltOnCounterResponse.class, target = "counters")
public class CountersRequest extends SessionAwareRequest<BoltOnCounterResponse> {

    /**
     * Both fields hold their defaults, false and null, until the setters run.
     */
    protected boolean mForceRefresh;
    protected String mNumberToBeUsed;

    public CountersRequest(BaseScreen screen) {
        super(screen);
    }

    public boolean getforceRefresh() {
        return mForceRefresh;
    }

    public String getnumberToBeUsed() {
        return mNumberToBeUsed;
    }

    public void setforceRefresh(boolean pForceRefresh) {
        mForceRefresh = pForceRefresh;
    }

    public void setnumberToBeUsed(String pNumberToBeUsed) {
        mNumberToBeUsed = pNumberToBeUsed;
    }
}
