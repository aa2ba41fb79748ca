/*
 * Parameterless request for the "dashboard/yornshakes" target on the MVA service type, answered
 * with ShakesResponse. It holds no state beyond what SessionAwareRequest keeps.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ShakesResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Dashboard Yorn Shakes request.
 */
@ServiceCall(resultType = ShakesResponse.class, target = "dashboard/yornshakes", serviceContentType = ServiceType.MVA)
public class DashboardYornShakesRequest extends SessionAwareRequest<ShakesResponse> {
    public DashboardYornShakesRequest(BaseScreen screen) {
        super(screen);
    }
}
