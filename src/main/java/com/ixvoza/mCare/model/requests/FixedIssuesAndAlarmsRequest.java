/*
 * Parameters for the "getfixedissuesandalarms" call, answered with an IssuesResponse. The setter
 * rewrites one service type value before storing it. A force-refresh flag is carried alongside.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.IssuesResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.debug.AppLogger;

@ServiceCall(target = "getfixedissuesandalarms", resultType = IssuesResponse.class)
public class FixedIssuesAndAlarmsRequest extends SessionAwareRequest<IssuesResponse> {

    /*it might be fibra or ftth*/
    private String serviceType;

    protected boolean mForceRefresh;

    public FixedIssuesAndAlarmsRequest(BaseScreen screen) {
        super(screen);
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean ismForceRefresh() {
        return mForceRefresh;
    }

    /**
     * Any casing of "fibra" is logged and stored as "ftth": "FIBRA" becomes "ftth", "adsl" stays
     * "adsl", and null stays null, because the comparison is made on the literal.
     */
    public void setServiceType(String serviceType) {
        if ("fibra".equalsIgnoreCase(serviceType)) {
            AppLogger.logDebug(AppLogger.LogCategory.NET, "Service type is " + serviceType + ". Fallback to ftth");
            this.serviceType = "ftth";
        } else {
            this.serviceType = serviceType;
        }
    }

    public void setmForceRefresh(boolean mForceRefresh) {
        this.mForceRefresh = mForceRefresh;
    }
}
