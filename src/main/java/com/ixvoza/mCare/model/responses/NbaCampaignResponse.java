/*
 * Wraps a single NbaResponse campaign next to the inherited BaseResponse status. The class can be
 * subclassed.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.NbaResponse;

public class NbaCampaignResponse extends BaseResponse {

    private NbaResponse nbaCampaign;

    public NbaResponse getNbaCampaign() {
        return this.nbaCampaign;
    }

    public void setNbaCampaign(NbaResponse nbaResponse) {
        this.nbaCampaign = nbaResponse;
    }
}
