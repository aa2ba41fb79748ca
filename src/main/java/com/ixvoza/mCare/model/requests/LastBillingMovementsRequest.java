/*
 * Session-aware call to "lastbillingmovements", declared with a raw superclass and no result type.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "lastbillingmovements")
public class LastBillingMovementsRequest extends SessionAwareRequest {

    public LastBillingMovementsRequest(BaseScreen screen) {
        super(screen);
    }
}
