/*
 * Parameterless request for the "portfolio" target answered with PortfolioResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.PortfolioResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Portfolio request.
 */
@ServiceCall(resultType = PortfolioResponse.class, target = "portfolio")
public class PortfolioRequest extends SessionAwareRequest<PortfolioResponse> {

    public PortfolioRequest(BaseScreen screen) {
        super(screen);
    }

}
