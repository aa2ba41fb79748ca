/*
 * Sends a promotion code request for one campaign to "sendyornpromotioncode", answered with a
 * SendPromotionCodeResponse.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.SendPromotionCodeResponse;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@OverrideUrlServiceCall(target = "sendyornpromotioncode", resultType = SendPromotionCodeResponse.class)
public class SendYornPromotionCodeRequest extends SessionAwareRequest<SendPromotionCodeResponse> {

    /**
     * The campaign name is stored exactly as given; it is not checked for null or empty.
     */
    private String campaign;

    public SendYornPromotionCodeRequest(BaseScreen screen) {
        super(screen);
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }
}
