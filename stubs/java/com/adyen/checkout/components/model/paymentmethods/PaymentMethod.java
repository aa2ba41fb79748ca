/*
 * Stand-in for Adyen Checkout's PaymentMethod (the Adyen SDK is a payment service that can't be had here).
 */
package com.adyen.checkout.components.model.paymentmethods;

public class PaymentMethod {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
