/*
 * Carries a promotion code and replaces the user-facing status message for service and policy
 * exceptions.
 */
package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.network.ServiceStatus;

public class PromotionCodeResponse extends BaseResponse {
    
    private String code;
    
    public String getCode() {
        return code;
    }
    
    @Override
    public String getUiStatusMessage(@NonNull Session session) {
        ServiceStatus status = getStatusCodeEnum();
        switch (status) {
            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
                // An empty status message picks the default text; otherwise it becomes the key
                // suffix, so a message of "expired" looks up
                // texts.error.generateyornpromotioncode.expired.
                if (getStatusMessage().isEmpty()) {
                    return (session.getStringOrKey("texts.error.generateyornpromotioncode.default"));
                } else {
                    return (session.getStringOrKey("texts.error.generateyornpromotioncode." + getStatusMessage()));
                }
            // All other statuses use the BaseResponse message.
            default:
                return super.getUiStatusMessage(session);
        }
    }
    
    public void setCode(String newCode) {
        code = newCode;
    }
}
