package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.PlanTopupsWidgetConfig;

import java.util.List;

/**
 * Holds PlanTopupsWidgetConfig entries. The list stays null until set, so callers should check
 * before iterating.
 */
public final class ZoneItemsResponse extends BaseResponse {

    private List<PlanTopupsWidgetConfig> zoneItems;

    public final List<PlanTopupsWidgetConfig> getZoneItems() {
        return this.zoneItems;
    }

    public final void setZoneItems(List<PlanTopupsWidgetConfig> zoneItems) {
        this.zoneItems = zoneItems;
    }
}
