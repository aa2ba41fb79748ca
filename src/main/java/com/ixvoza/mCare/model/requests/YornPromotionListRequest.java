/*
 * Parameterless session-aware call to "getyornpromotionlist", whose result is read as a
 * DiscountResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.DiscountResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "getyornpromotionlist", resultType = DiscountResponse.class)
public class YornPromotionListRequest extends SessionAwareRequest<DiscountResponse> {

    public YornPromotionListRequest(BaseScreen screen) {
        super(screen);
    }
}
