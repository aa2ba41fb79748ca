/*
 * Request for the "dashboard/clubeviva" widget on the MVA service type, answered with
 * PointsResponse and sized by the widget type's server size.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.PointsResponse;
import com.ixvoza.mCare.model.types.WidgetType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Clubeviva request.
 */
@ServiceCall(resultType = PointsResponse.class, target = "dashboard/clubeviva", serviceContentType = ServiceType.MVA)
public class DashboardClubeVivaRequest extends SessionAwareRequest<PointsResponse> {
    private String size;

    public DashboardClubeVivaRequest(BaseScreen screen, WidgetType widgetType) {
        super(screen);
        // The size is captured once from a non-null widgetType, and with no setter it stays fixed
        // for this request.
        size = widgetType.getServerSize();
    }

    public String getsize() {
        return size;
    }
}
