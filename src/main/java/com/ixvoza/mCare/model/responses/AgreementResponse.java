/*
 * Wraps one PaymentAgreement next to the inherited BaseResponse status, with a plain getter and
 * setter.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.PaymentAgreement;

public final class AgreementResponse extends BaseResponse {

    private PaymentAgreement agreement;

    public final PaymentAgreement getAgreement() {
        return this.agreement;
    }

    public final void setAgreement(PaymentAgreement paymentAgreement) {
        this.agreement = paymentAgreement;
    }
}
