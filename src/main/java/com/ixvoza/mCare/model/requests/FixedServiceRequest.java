/*
 * Parameterless request for the "fixedservice" target, declared with OverrideUrlServiceCall rather
 * than ServiceCall. It adds nothing beyond the screen passed to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.FixedServicesResponse;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Fixed services request.
 */
@OverrideUrlServiceCall( target = "fixedservice", resultType = FixedServicesResponse.class)
public class FixedServiceRequest extends SessionAwareRequest<FixedServicesResponse> {

    public FixedServiceRequest(BaseScreen screen) {
        super(screen);
    }

}
