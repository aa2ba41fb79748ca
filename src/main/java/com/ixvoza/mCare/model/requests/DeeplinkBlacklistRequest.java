/*
 * Parameterless session-aware call to "deeplinkblacklist" whose result is read as a
 * DeeplinkBlacklistResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.DeeplinkBlacklistResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "deeplinkblacklist", resultType = DeeplinkBlacklistResponse.class)
public class DeeplinkBlacklistRequest extends SessionAwareRequest<DeeplinkBlacklistResponse> {

    public DeeplinkBlacklistRequest(BaseScreen screen) {
        super(screen);
    }
}
