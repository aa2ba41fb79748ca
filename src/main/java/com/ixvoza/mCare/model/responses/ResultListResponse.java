/*
 * Wraps an ArrayList of OfferDetails results, exposed only through a getter.
 */
package com.ixvoza.mCare.model.responses;

import java.util.ArrayList;

public final class ResultListResponse extends BaseResponse {
    private ArrayList<OfferDetails> result;

    public final ArrayList<OfferDetails> getResult() {
        return this.result;
    }
}
