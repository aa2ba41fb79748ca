/*
 * Request for "swap/resendtoken/{0}" on the MVA service type, where the codeKey given at
 * construction fills the placeholder through getCodeKey, marked index 0. The class and the getter
 * are both final, so neither can be overridden.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.AddressResultsResponse;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.IndexedMethod;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Swap resend token.
 */
@OverrideUrlServiceCall(serviceContentType = ServiceType.MVA, target = "swap/resendtoken/{0}", resultType = AddressResultsResponse.class)
public final class SwapResendTokenRequest extends SessionAwareRequest<AddressResultsResponse> {

    /**
     * The field is final and has no setter, so each request always targets the same key.
     */
    private final String codeKey;

    public SwapResendTokenRequest(BaseScreen screen, String codeKey) {
        super(screen);
        this.codeKey = codeKey;
    }

    @IndexedMethod(index = 0)
    public final String getCodeKey() {
        return codeKey;
    }

}
