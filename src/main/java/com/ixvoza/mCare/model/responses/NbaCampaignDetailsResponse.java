/*
 * Replaces the user-facing error text for campaign-detail failures with a campaign-specific
 * message key.
 */
package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.network.ServiceStatus;

public class NbaCampaignDetailsResponse extends BaseResponse {

    @Override
    public String getUiStatusMessage(@NonNull Session mCareApp) {
        ServiceStatus status = getStatusCodeEnum();
        switch (status) {
            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
                // There is no break after this if, so an empty status message falls through to
                // default and the base class text is used.
                if (!getStatusMessage().isEmpty()) {
                    // For example, a message "X" gives the key
                    // "texts.nbacampaigns.details.error.X".
                    return mCareApp.getStringOrKey("texts.nbacampaigns.details.error." + getStatusMessage());
                }
            default:
                return super.getUiStatusMessage(mCareApp);
        }
    }
}
