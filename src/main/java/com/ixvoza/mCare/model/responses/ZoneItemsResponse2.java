/*
 * Wraps a list of UsageItemConfig zone items; the setter stores the caller's list and the getter
 * returns it unchanged.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.UsageItemConfig;

import java.util.List;

public final class ZoneItemsResponse2 extends BaseResponse {
    private List<UsageItemConfig> zoneItems;

    public final List<UsageItemConfig> getZoneItems() {
        return this.zoneItems;
    }

    public final void setZoneItems(List<UsageItemConfig> list) {
        this.zoneItems = list;
    }
}
