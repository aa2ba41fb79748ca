/*
 * Parameterless session-aware call to "nbagetoffers", whose result is read as an
 * NbaCampaignResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.NbaCampaignResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "nbagetoffers", resultType = NbaCampaignResponse.class)
public class NbaGetOffersRequest extends SessionAwareRequest<NbaCampaignResponse> {

    public NbaGetOffersRequest(BaseScreen screen) {
        super(screen);
    }
}
