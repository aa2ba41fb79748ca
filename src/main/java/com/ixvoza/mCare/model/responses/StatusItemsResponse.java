/*
 * Wraps an ArrayList of BillingStatusItem entries; the concrete ArrayList type is used in both the
 * getter and the setter signatures.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.BillingStatusItem;

import java.util.ArrayList;

public final class StatusItemsResponse extends BaseResponse {
    private ArrayList<BillingStatusItem> statusItems;

    public final ArrayList<BillingStatusItem> getStatusItems() {
        return this.statusItems;
    }

    public final void setStatusItems(ArrayList<BillingStatusItem> arrayList) {
        this.statusItems = arrayList;
    }
}
