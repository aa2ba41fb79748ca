/*
 * Describes the result of a product change: a message, a success flag, two PaymentScreen values
 * for checkout and for a pending change, and string lists of products to add and to remove.
 */
package com.ixvoza.mCare.model.responses;

import com.ixvoza.mCare.model.PaymentScreen;

import java.util.List;

public final class ProductChangeResponse extends BaseResponse {
    private String changeMessage;
    /**
     * Primitive boolean, so a response whose flag was never set reads as not successful.
     */
    private boolean changeSuccess;
    private PaymentScreen checkout;
    private PaymentScreen pendingChange;
    private List<String> productsToAdd;
    private List<String> productsToRemove;

    public final String getChangeMessage() {
        return this.changeMessage;
    }

    /**
     * getChangeSuccess and isChangeSuccess both return changeSuccess, so either name gives the
     * same value.
     */
    public final boolean getChangeSuccess() {
        return this.changeSuccess;
    }

    public final PaymentScreen getCheckout() {
        return this.checkout;
    }

    public final PaymentScreen getPendingChange() {
        return this.pendingChange;
    }

    /**
     * Both product lists are returned as stored, without copying, and are null until their setters
     * run.
     */
    public final List<String> getProductsToAdd() {
        return this.productsToAdd;
    }

    public final List<String> getProductsToRemove() {
        return this.productsToRemove;
    }

    public final boolean isChangeSuccess() {
        return this.changeSuccess;
    }

    public final void setChangeMessage(String str) {
        this.changeMessage = str;
    }

    public final void setChangeSuccess(boolean z) {
        this.changeSuccess = z;
    }

    public final void setCheckout(PaymentScreen paymentScreen) {
        this.checkout = paymentScreen;
    }

    public final void setPendingChange(PaymentScreen paymentScreen) {
        this.pendingChange = paymentScreen;
    }

    public final void setProductsToAdd(List<String> list) {
        this.productsToAdd = list;
    }

    public final void setProductsToRemove(List<String> list) {
        this.productsToRemove = list;
    }
}
