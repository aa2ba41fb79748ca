/*
 * Stand-in for Adyen Checkout's GooglePayConfiguration (the Adyen SDK and Google Pay are payment services that
 * can't be had here).
 */
package com.adyen.checkout.googlepay;

import android.content.Context;

import com.adyen.checkout.components.model.payments.Amount;
import com.adyen.checkout.core.api.Environment;

public class GooglePayConfiguration {
    private final String clientKey;
    private final Amount amount;
    private final Environment environment;
    private final int googlePayEnvironment;

    GooglePayConfiguration(Builder builder) {
        clientKey = builder.clientKey;
        amount = builder.amount;
        environment = builder.environment;
        googlePayEnvironment = builder.googlePayEnvironment;
    }

    public String getClientKey() {
        return clientKey;
    }

    public Amount getAmount() {
        return amount;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getGooglePayEnvironment() {
        return googlePayEnvironment;
    }

    public static class Builder {
        private final String clientKey;
        private Amount amount;
        private Environment environment = Environment.TEST;
        private int googlePayEnvironment = com.google.android.gms.wallet.WalletConstants.ENVIRONMENT_TEST;

        public Builder(Context context, String clientKey) {
            this.clientKey = clientKey;
        }

        public Builder setAmount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setGooglePayEnvironment(int googlePayEnvironment) {
            this.googlePayEnvironment = googlePayEnvironment;
            return this;
        }

        public GooglePayConfiguration build() {
            return new GooglePayConfiguration(this);
        }
    }
}
