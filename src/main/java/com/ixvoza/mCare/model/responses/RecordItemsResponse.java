/*
 * Holds an ArrayList of BillingMovement entries next to the inherited BaseResponse status. The
 * setter stores the caller's list without copying it.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.BillingMovement;

import java.util.ArrayList;

public final class RecordItemsResponse extends BaseResponse {

    private ArrayList<BillingMovement> items;

    public final ArrayList<BillingMovement> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<BillingMovement> arrayList) {
        this.items = arrayList;
    }
}
