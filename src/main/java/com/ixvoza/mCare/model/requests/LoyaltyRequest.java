/*
 * Parameterless request for the "loyalty" target answered with LoyaltyResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.LoyaltyResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(resultType = LoyaltyResponse.class, target = "loyalty")
public class LoyaltyRequest extends SessionAwareRequest<LoyaltyResponse> {
    public LoyaltyRequest(BaseScreen screen) {
        super(screen);
    }


}
