/*
 * Parameterless request for the "benefits/fhc/status" target on the MVA service type, answered
 * with BenefitStatusResponse. The class is final, so it cannot be subclassed.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BenefitStatusResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Fhc Status request.
 */
@ServiceCall(resultType = BenefitStatusResponse.class, target = "benefits/fhc/status", serviceContentType = ServiceType.MVA)
public final class FhcStatusRequest extends SessionAwareRequest<BenefitStatusResponse> {
    public FhcStatusRequest(BaseScreen screen) {
        super(screen);
    }
}
