package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.MyPlanTopupsWidgetConfig;

import java.util.List;

/**
 * Holds MyPlanTopupsWidgetConfig entries. The list stays null until set, so callers should check
 * before iterating.
 */
public final class ZoneItemsResponse extends BaseResponse {

    private List<MyPlanTopupsWidgetConfig> zoneItems;

    public final List<MyPlanTopupsWidgetConfig> getZoneItems() {
        return this.zoneItems;
    }

    public final void setZoneItems(List<MyPlanTopupsWidgetConfig> zoneItems) {
        this.zoneItems = zoneItems;
    }
}
