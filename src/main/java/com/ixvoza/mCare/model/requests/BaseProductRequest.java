package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Base product action request.
 */
public abstract class BaseProductRequest extends PegaDetailsRequest<ProductChangeResponse> {
    /**
     * Every product action passes no Pega details to the PegaDetailsRequest constructor.
     */
    public BaseProductRequest(BaseScreen screen) {
        super(screen, null);
    }
}
