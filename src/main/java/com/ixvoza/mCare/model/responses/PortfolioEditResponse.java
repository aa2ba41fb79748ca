/*
 * Maps a service or policy failure from editing a portfolio entry to a localized message key, and
 * leaves every other status to the base class.
 */
package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.network.ServiceStatus;

public class PortfolioEditResponse extends BaseResponse {

    @Override
    public String getUiStatusMessage(@NonNull Session mCareApp) {
        ServiceStatus status = getStatusCodeEnum();
        switch (status) {
            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
                // An empty status message uses the generic key. Otherwise the message becomes the
                // key suffix: for example, "X" gives "texts.portfolio.entry.edit.error.X".
                if (getStatusMessage().isEmpty()) {
                    return mCareApp.getStringOrKey("texts.portfolio.entry.edit.error.message");
                }
                return mCareApp.getStringOrKey("texts.portfolio.entry.edit.error." + getStatusMessage());
            default:
                return super.getUiStatusMessage(mCareApp);
        }
    }
}
