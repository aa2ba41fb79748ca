/*
 * Builds an "nba/createsr" call to the MVA service, sent as JSON and answered with a plain
 * BaseResponse. The campaign details come from a PegaCampaignContext and go to PegaDetailsRequest.
 * An app screen value can be attached through final accessors.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.types.AppScreen;
import com.ixvoza.mCare.network.ContentType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@OverrideUrlServiceCall(
        target = "nba/createsr",
        resultType = BaseResponse.class,
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON
)
public final class NbaCreateServiceRequest extends PegaDetailsRequest<BaseResponse> {

    private AppScreen appContainer;

    /**
     * A null context passes null details to the superclass instead of failing here.
     */
    public NbaCreateServiceRequest(BaseScreen screen, PegaCampaignContext context) {
        super(screen, null == context ? null : context.getDetails());
    }

    public final AppScreen getAppContainer() {
        return appContainer;
    }

    public final void setAppContainer(AppScreen appContainer) {
        this.appContainer = appContainer;
    }
}
