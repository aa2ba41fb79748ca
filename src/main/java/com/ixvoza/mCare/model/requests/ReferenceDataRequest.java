/*
 * Parameterless request for the "refdata" target on the MVA service type, answered with
 * ItemsResponse. The constructor only forwards the screen.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.ItemsResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Reference Data request.
 */
@ServiceCall(resultType = ItemsResponse.class, target = "refdata", serviceContentType = ServiceType.MVA)
public class ReferenceDataRequest extends SessionAwareRequest<ItemsResponse> {
    public ReferenceDataRequest(BaseScreen screen) {
        super(screen);
    }
}
