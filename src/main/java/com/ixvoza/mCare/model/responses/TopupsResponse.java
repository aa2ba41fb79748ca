/*
 * Wraps an ArrayList of MsisdnAmount top-ups, stored and returned as the same list reference with
 * no copy.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.MsisdnAmount;

import java.util.ArrayList;

public final class TopupsResponse extends BaseResponse {
    private ArrayList<MsisdnAmount> topups;

    public final ArrayList<MsisdnAmount> getTopups() {
        return this.topups;
    }

    public final void setTopups(ArrayList<MsisdnAmount> arrayList) {
        this.topups = arrayList;
    }
}
