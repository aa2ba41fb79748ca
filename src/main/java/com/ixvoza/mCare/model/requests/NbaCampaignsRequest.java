package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.NbaOffersResponse;
import com.ixvoza.mCare.model.types.AppScreen;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * Uses ServiceType.MVA. The class and its accessors are final, so subclasses cannot change
 * how appContainer is read or set.
 */
@ServiceCall(
        target = "nba/campaigns",
        resultType = NbaOffersResponse.class,
        serviceContentType = ServiceType.MVA
)
public final class NbaCampaignsRequest extends SessionAwareRequest<NbaOffersResponse> {

    private AppScreen appContainer;

    public NbaCampaignsRequest(BaseScreen screen) {
        super(screen);
    }

    public final AppScreen getAppContainer() {
        return appContainer;
    }

    public final void setAppContainer(AppScreen appContainer) {
        this.appContainer = appContainer;
    }
}
