package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.LoyaltyPoints;

/**
 * Holds LoyaltyPoints plus an isIdentified flag. Both fields are protected, so subclasses can read
 * and set them directly without the accessors.
 */
public class LoyaltyResponse extends BaseResponse {

    protected LoyaltyPoints loyalty;
    protected boolean isIdentified;

    public LoyaltyPoints getLoyalty() {
        return loyalty;
    }

    public boolean isIdentified() {
        return isIdentified;
    }

    public void setIsIdentified(boolean isIdentified) {
        this.isIdentified = isIdentified;
    }

    public void setLoyalty(LoyaltyPoints loyalty) {
        this.loyalty = loyalty;
    }
}
