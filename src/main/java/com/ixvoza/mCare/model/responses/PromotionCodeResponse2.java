package com.ixvoza.mCare.model.responses;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.network.ServiceStatus;

/**
 * Response of the getYorNPromotionCode web service.
 */
public class PromotionCodeResponse2 extends BaseResponse {

    /**
     * writeToParcel is not overridden, so code and conditions are lost if this response is
     * parcelled.
     */
    private String code;
    private String conditions;

    /**
     * Getter for promotion code.
     *
     * @return - promotion code
     */
    public String getCode() {
        return code;
    }

    /**
     * Getter for conditions regarding the promotion code.
     *
     * @return - promotion code's conditions
     */
    public String getConditions() {
        return conditions;
    }

    /**
     * Service and policy exceptions use promotion-code texts keyed by the status message and skip
     * the operationResult description; other statuses use the base lookup.
     */
    @Override
    public String getUiStatusMessage(@NonNull Session session) {
        final ServiceStatus statusCode = getStatusCodeEnum();
        switch (statusCode) {
            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
                // A null or empty message picks the default key rather than a key ending in a bare
                // dot.
                if (getStatusMessage() == null || getStatusMessage().isEmpty()) {
                    return session.getStringOrKey("texts.error.getyornpromotioncode.default");
                } else {
                    return session.getStringOrKey("texts.error.getyornpromotioncode." + getStatusMessage());
                }
            default:
                return super.getUiStatusMessage(session);
        }
    }

    /**
     * Setter for promotion code.
     *
     * @param code - promotion code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Setter for conditions regarding the promotion code.
     *
     * @param conditions - promotion code's conditions
     */
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
