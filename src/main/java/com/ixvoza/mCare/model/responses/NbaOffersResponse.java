/*
 * Holds a list of NbaOffer entries next to the inherited BaseResponse status. The list stays null
 * until it is set.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.NbaOffer;

import java.util.List;

public final class NbaOffersResponse extends BaseResponse {

    private List<NbaOffer> nbaOffers;

    public final List<NbaOffer> getNbaOffers() {
        return this.nbaOffers;
    }

    public final void setNbaOffers(List<NbaOffer> list) {
        this.nbaOffers = list;
    }
}
