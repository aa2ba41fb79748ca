/*
 * Parameterless request for the "dashboard/tvnetvoz" target on the MVA service type, answered with
 * AddressResponse. Only the screen is forwarded to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.AddressResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * TVnet address request.
 */
@ServiceCall(resultType = AddressResponse.class, target = "dashboard/tvnetvoz", serviceContentType = ServiceType.MVA)
public class DashboardTvNetVozRequest extends SessionAwareRequest<AddressResponse> {
    public DashboardTvNetVozRequest(BaseScreen screen) {
        super(screen);
    }
}
