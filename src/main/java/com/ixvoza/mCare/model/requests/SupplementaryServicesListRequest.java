/*
 * Parameterless request for the "supplementaryserviceslist" target answered with
 * ActivatedProductsResponse. The constructor only forwards the screen.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ActivatedProductsResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@Deprecated
@ServiceCall(resultType = ActivatedProductsResponse.class, target = "supplementaryserviceslist")
public class SupplementaryServicesListRequest extends SessionAwareRequest<ActivatedProductsResponse> {

    public SupplementaryServicesListRequest(BaseScreen screen) {
        super(screen);
    }
}
