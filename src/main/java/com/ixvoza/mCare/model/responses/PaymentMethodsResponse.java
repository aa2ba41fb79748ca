/*
 * Keeps the payment methods as one String payload, which this class stores and returns without
 * parsing.
 */
package com.ixvoza.mCare.model.responses;

public final class PaymentMethodsResponse extends BaseResponse {

    private String paymentMethodsPayload;

    public final String getPaymentMethodsPayload() {
        return paymentMethodsPayload;
    }

    public final void setPaymentMethodsPayload(String paymentMethodsPayload) {
        this.paymentMethodsPayload = paymentMethodsPayload;
    }
}
