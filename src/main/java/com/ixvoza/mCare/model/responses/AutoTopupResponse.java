/*
 * Carries the service's answer on automatic topup: whether it is configured and which credit cards
 * are available. The status fields and user-message logic come from BaseResponse.
 */
package com.ixvoza.mCare.model.responses;

import java.util.ArrayList;

import com.ixvoza.mCare.model.CreditCard;

public final class AutoTopupResponse extends BaseResponse {

    /**
     * Boxed Boolean, so null stays distinct from false until a value is set.
     */
    private Boolean autoTopupConfigured;

    private ArrayList<CreditCard> creditCards;


    public final Boolean getAutoTopupConfigured() {
        return this.autoTopupConfigured;
    }

    public final ArrayList<CreditCard> getCreditCards() {
        return this.creditCards;
    }

    public final void setAutoTopupConfigured(Boolean autoTopupConfigured) {
        this.autoTopupConfigured = autoTopupConfigured;
    }

    public final void setCreditCards(ArrayList<CreditCard> creditCards) {
        this.creditCards = creditCards;
    }
}
