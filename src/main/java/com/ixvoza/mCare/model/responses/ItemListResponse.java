package com.ixvoza.mCare.model.responses;

import java.util.ArrayList;

/**
 * Response holding PaymentTransactionHistoryItem entries. The getter returns the live list, not a copy.
 */
public final class ItemListResponse extends BaseResponse {

    private ArrayList<PaymentTransactionHistoryItem> items;

    public final ArrayList<PaymentTransactionHistoryItem> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<PaymentTransactionHistoryItem> arrayList) {
        this.items = arrayList;
    }
}
