/*
 * Request for the "promotionslist" target answered with ActivatedProductsResponse. Its only state
 * is a refresh flag that callers toggle through setForceRefresh.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ActivatedProductsResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Base call for promotion list
 */
@ServiceCall(resultType = ActivatedProductsResponse.class, target = "promotionslist")
public class PromotionsListRequest extends SessionAwareRequest<ActivatedProductsResponse> {

    /**
     * Starts false; it is protected, so subclasses can read or set it directly.
     */
    protected boolean forceRefresh;


    public PromotionsListRequest(BaseScreen screen) {
        super(screen);
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

}
