package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Base product action request.
 */
public abstract class BaseProductRequest extends PegaDetailsRequest<ProductChangeResponse> {
    /**
     * Every product action passes 2 and nulls to the PegaDetailsRequest constructor.
     */
    public BaseProductRequest(BaseScreen screen) {
        super(screen, null, 2, null);
    }
}
