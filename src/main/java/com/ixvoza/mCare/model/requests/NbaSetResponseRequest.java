/*
 * Records the user's answer to a campaign through the "nbasetresponse" call, answered with
 * NbaCampaignDetailsResponse. Callers set the campaign id, option id, comments and selected option
 * through setters. onSerializationBegin rejects the request before it is sent when the campaign id
 * or option id is unusable.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.NbaCampaignDetailsResponse;
import com.ixvoza.mCare.network.RequestException;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.network.annotations.ServiceMethodMarker;
import com.ixvoza.mCare.ui.base.BaseScreen;
import com.ixvoza.mCare.utils.StringUtils;

@OverrideUrlServiceCall(target = "nbasetresponse", resultType = NbaCampaignDetailsResponse.class)
public class NbaSetResponseRequest extends SessionAwareRequest<NbaCampaignDetailsResponse> {

    protected String campaignId;
    protected String optionId;
    protected String comments;
    protected String optionSelected;

    public NbaSetResponseRequest(BaseScreen screen) {
        super(screen);
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getComments() {
        return comments;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionSelected() {
        return optionSelected;
    }

    /**
     * Validation hook run by the request pipeline; a thrown RequestException stops the call.
     */
    @Override
    @ServiceMethodMarker
    public void onSerializationBegin() throws RequestException {
        // Null and empty campaign ids are both rejected, and the message includes the bad value.
        if(StringUtils.isNullOrEmpty(campaignId)) {
            throw new RequestException("Invalid campaign [Campaign ID: " + campaignId +"]");
        }
        // Only four option ids pass, in any letter case: "Accepted" passes, while "rejected" or
        // null throws.
        if(!("accepted".equalsIgnoreCase(optionId) || "declined".equalsIgnoreCase(optionId) || "notified".equalsIgnoreCase(optionId) || "later".equalsIgnoreCase(optionId))) {
            throw new RequestException("Invalid option [Option ID: " + optionId +"]");
        }
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionSelected(String optionSelected) {
        this.optionSelected = optionSelected;
    }
}
