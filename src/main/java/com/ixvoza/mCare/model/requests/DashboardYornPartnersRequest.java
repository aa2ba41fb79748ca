/*
 * Parameterless request for the "dashboard/yornpartners" target on the MVA service type, answered
 * with CodesResponse. Its constructor just forwards the screen to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.CodesResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Dashboard Yorn Partners request.
 */
@ServiceCall(resultType = CodesResponse.class, target = "dashboard/yornpartners", serviceContentType = ServiceType.MVA)
public class DashboardYornPartnersRequest extends SessionAwareRequest<CodesResponse> {
    public DashboardYornPartnersRequest(BaseScreen screen) {
        super(screen);
    }
}
