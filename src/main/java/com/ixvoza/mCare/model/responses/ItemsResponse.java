/*
 * Holds string items in a LinkedHashMap, whose iteration keeps the order in which entries were
 * inserted.
 */
package com.ixvoza.mCare.model.responses;

import java.util.LinkedHashMap;

public class ItemsResponse extends BaseResponse {
    
    protected LinkedHashMap<String, String> items;
    
    public LinkedHashMap<String, String> getItems() {
        return this.items;
    }
    
    public void setItems(LinkedHashMap<String, String> newItems) {
        items = newItems;
    }
}
