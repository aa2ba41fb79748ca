/*
 * Builds an "nba/subscribechannel" call to the MVA service, sent as JSON and answered with a
 * BaseResponse. Its only input is the details of a PegaCampaignContext.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.ContentType;
import com.ixvoza.mCare.network.ServiceType;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@OverrideUrlServiceCall(
        resultType = BaseResponse.class,
        requestContentType = ContentType.JSON,
        serviceContentType = ServiceType.MVA,
        target = "nba/subscribechannel"
)
public final class NbaSubscribeChannelRequest extends PegaDetailsRequest<BaseResponse> {

    /**
     * A null context gives the superclass null details rather than throwing here.
     */
    public NbaSubscribeChannelRequest(BaseScreen  screen, PegaCampaignContext context) {
        super(screen, null == context ? null : context.getDetails());
    }
}
