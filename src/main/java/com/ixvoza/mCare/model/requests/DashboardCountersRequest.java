/*
 * Parameterless request for the "dashboard/counters" target on the MVA service type, answered with
 * CountersResponse. It adds nothing beyond passing the screen to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.CountersResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Dashboard Counters request.
 */
@ServiceCall(resultType = CountersResponse.class, target = "dashboard/counters", serviceContentType = ServiceType.MVA)
public class DashboardCountersRequest extends SessionAwareRequest<CountersResponse> {
    public DashboardCountersRequest(BaseScreen screen) {
        super(screen);
    }
}
