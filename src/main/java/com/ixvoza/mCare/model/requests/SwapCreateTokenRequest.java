/*
 * Parameterless request for the "swap/createtoken" target on the MVA service type, answered with
 * AddressResultsResponse. The class is final and only forwards the screen.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.AddressResultsResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Swap create token.
 */
@OverrideUrlServiceCall(serviceContentType = ServiceType.MVA, target = "swap/createtoken", resultType = AddressResultsResponse.class)
public final class SwapCreateTokenRequest extends SessionAwareRequest<AddressResultsResponse> {

    public SwapCreateTokenRequest(BaseScreen screen) {
        super(screen);

    }

}
