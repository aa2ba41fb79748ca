/*
 * Request for the "addonslist" target with no path parameters. Its only state is the protected
 * forceRefresh flag, which starts false and is changed through setForceRefresh.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.OtpAuthResponse;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@Deprecated
@ServiceCall(resultType = OtpAuthResponse.class, target = "addonslist")
public class AddonsListRequest extends SessionAwareRequest<OtpAuthResponse> {

    protected boolean forceRefresh;


    public AddonsListRequest(BaseScreen screen) {
        super(screen);
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
