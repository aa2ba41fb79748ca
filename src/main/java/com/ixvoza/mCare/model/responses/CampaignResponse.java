/*
 * Wraps a single Offer as the campaign, next to the inherited BaseResponse status.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.Offer;

public final class CampaignResponse extends BaseResponse {

    private Offer campaign;

    public final Offer getCampaign() {
        return this.campaign;
    }

    public final void setCampaign(Offer offer) {
        this.campaign = offer;
    }
}
