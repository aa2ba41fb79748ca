/*
 * Parameterless request for the "productinfo" target answered with TariffDetailsResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.TariffDetailsResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(resultType = TariffDetailsResponse.class, target = "productinfo")
public class ProductInfoRequest extends SessionAwareRequest<TariffDetailsResponse> {

    public ProductInfoRequest(BaseScreen screen) {
        super(screen);
    }
}
