package com.ixvoza.mCare.model.responses;

import java.util.ArrayList;

/**
 * Response holding ResponseItem entries. The getter returns the live list, not a copy.
 */
public final class ItemListResponse extends BaseResponse {

    private ArrayList<ResponseItem> items;

    public final ArrayList<ResponseItem> getItems() {
        return this.items;
    }

    public final void setItems(ArrayList<ResponseItem> arrayList) {
        this.items = arrayList;
    }
}
