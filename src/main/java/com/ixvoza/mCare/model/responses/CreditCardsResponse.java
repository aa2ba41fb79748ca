/*
 * Holds CreditCard entries as an ArrayList. The getter returns that same list, so a caller that
 * changes it changes this response.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.CreditCard;

import java.util.ArrayList;

public final class CreditCardsResponse extends BaseResponse {

    private ArrayList<CreditCard> creditCards;

    public final ArrayList<CreditCard> getCreditCards() {
        return creditCards;
    }

    public final void setCreditCards(ArrayList<CreditCard> creditCards) {
        this.creditCards = creditCards;
    }
}
