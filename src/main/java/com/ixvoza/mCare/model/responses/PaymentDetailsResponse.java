/*
 * Holds a customer notification message, a payment reference identifier and a flag telling whether
 * more payment details are required.
 */
package com.ixvoza.mCare.model.responses;

public final class PaymentDetailsResponse extends BaseResponse {

    private String customerNotificationMessage;
    /**
     * Starts as false rather than null, so getDetailsRequired returns false until it is set.
     * setDetailsRequired accepts null, and after that, unboxing the getter's result throws
     * NullPointerException.
     */
    private Boolean detailsRequired = false;
    private String paymentReferenceIdentifier;

    public final String getCustomerNotificationMessage() {
        return customerNotificationMessage;
    }

    public final Boolean getDetailsRequired() {
        return detailsRequired;
    }

    public final String getPaymentReferenceIdentifier() {
        return paymentReferenceIdentifier;
    }

    public final void setCustomerNotificationMessage(String customerNotificationMessage) {
        this.customerNotificationMessage = customerNotificationMessage;
    }

    public final void setDetailsRequired(Boolean detailsRequired) {
        this.detailsRequired = detailsRequired;
    }

    public final void setPaymentReferenceIdentifier(String paymentReferenceIdentifier) {
        this.paymentReferenceIdentifier = paymentReferenceIdentifier;
    }
}
