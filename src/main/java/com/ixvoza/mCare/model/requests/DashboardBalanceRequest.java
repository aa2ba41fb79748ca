/*
 * Request for the "dashboard/balance" widget on the MVA service type. Its only parameter is the
 * size string that the widget type reports for the server.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BalanceResponse;
import com.ixvoza.mCare.model.types.WidgetType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Dashboard Balance widget request.
 */
@ServiceCall(resultType = BalanceResponse.class, target = "dashboard/balance", serviceContentType = ServiceType.MVA)
public class DashboardBalanceRequest extends SessionAwareRequest<BalanceResponse> {
    private String size;

    public DashboardBalanceRequest(BaseScreen screen, WidgetType widgetType) {
        super(screen);
        // widgetType must be non-null or this call throws NullPointerException; size has no
        // setter, so the value read here is final for the request.
        size = widgetType.getServerSize();
    }

    public String getsize() {
        return size;
    }
}
