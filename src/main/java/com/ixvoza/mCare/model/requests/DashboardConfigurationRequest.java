/*
 * Parameterless request for the "dashboard/configuration" target on the MVA service type. The
 * constructor only hands the screen to SessionAwareRequest, and the reply is read as
 * HomeZonesResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.HomeZonesResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Configuration request.
 */
@ServiceCall(resultType = HomeZonesResponse.class, target = "dashboard/configuration", serviceContentType = ServiceType.MVA)
public class DashboardConfigurationRequest extends SessionAwareRequest<HomeZonesResponse> {
    public DashboardConfigurationRequest(BaseScreen screen) {
        super(screen);
    }
}
