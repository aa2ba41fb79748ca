/*
 * Request for the "dashboard/billing" widget on the MVA service type, sized by the server size
 * string of the widget type given at construction.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BillingResponse;
import com.ixvoza.mCare.model.types.WidgetType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Dashboard billing widget request.
 */
@ServiceCall(resultType = BillingResponse.class, target = "dashboard/billing", serviceContentType = ServiceType.MVA)
public class DashboardBillingRequest extends SessionAwareRequest<BillingResponse> {

    private String size;

    public DashboardBillingRequest(BaseScreen screen, WidgetType widgetType) {
        super(screen);
        // This dereferences widgetType, so passing null throws NullPointerException; the size
        // cannot be changed afterwards because there is no setter.
        size = widgetType.getServerSize();
    }

    public String getsize() {
        return size;
    }
}
