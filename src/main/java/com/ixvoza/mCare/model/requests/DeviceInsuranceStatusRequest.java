/*
 * Parameterless session-aware call to the MVA service at "benefits/deviceinsurance/status",
 * answered with a BenefitStatusResponse; the class is final and adds nothing beyond the
 * constructor.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BenefitStatusResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(
        target = "benefits/deviceinsurance/status",
        resultType = BenefitStatusResponse.class,
        serviceContentType = ServiceType.MVA
)
public final class DeviceInsuranceStatusRequest extends SessionAwareRequest<BenefitStatusResponse> {

    public DeviceInsuranceStatusRequest(BaseScreen screen) {
        super(screen);
    }
}
