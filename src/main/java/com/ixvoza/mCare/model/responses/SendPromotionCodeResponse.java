/*
 * Response of sending a promotion code; it adds no fields, only its own error texts for two status
 * codes.
 */
package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.network.ServiceStatus;

/**
 * Response of sendYorNPromotionCode web service .
 */
public class SendPromotionCodeResponse extends BaseResponse {

    @Override
    public String getUiStatusMessage(@NonNull Session session) {
        final ServiceStatus statusCode = getStatusCodeEnum();
        // Service and policy exceptions use keys under texts.error.sendyornpromotioncode: a null
        // or empty message picks ".default", otherwise the message is appended, e.g. "EXPIRED"
        // gives "...sendyornpromotioncode.EXPIRED"; every other code goes to BaseResponse.
        switch (statusCode) {
            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
                if (getStatusMessage() == null || getStatusMessage().isEmpty()) {
                    return session.getStringOrKey("texts.error.sendyornpromotioncode.default");
                } else {
                    return session.getStringOrKey("texts.error.sendyornpromotioncode." + getStatusMessage());
                }
            default:
                return super.getUiStatusMessage(session);
        }
    }
}
