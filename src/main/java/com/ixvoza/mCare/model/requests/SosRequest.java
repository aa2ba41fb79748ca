/*
 * Session-aware "sostoking" call carrying a single destination string and answered with a
 * BaseResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@OverrideUrlServiceCall(target = "sostoking", resultType = BaseResponse.class)
public class SosRequest extends SessionAwareRequest<BaseResponse> {

    /**
     * Sent exactly as set, with no format check or normalization.
     */
    protected String destination;

    public SosRequest(BaseScreen screen) {
        super(screen);
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
