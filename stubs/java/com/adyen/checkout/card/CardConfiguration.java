/*
 * Stand-in for Adyen Checkout's CardConfiguration (the Adyen SDK is a payment service that can't be had here).
 */
package com.adyen.checkout.card;

import android.content.Context;

import com.adyen.checkout.core.api.Environment;

public class CardConfiguration {
    private final String clientKey;
    private final Environment environment;
    private final boolean showStorePaymentField;

    CardConfiguration(Builder builder) {
        clientKey = builder.clientKey;
        environment = builder.environment;
        showStorePaymentField = builder.showStorePaymentField;
    }

    public String getClientKey() {
        return clientKey;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public boolean isStorePaymentFieldVisible() {
        return showStorePaymentField;
    }

    public static class Builder {
        private final String clientKey;
        private Environment environment = Environment.TEST;
        private boolean showStorePaymentField = true;

        public Builder(Context context, String clientKey) {
            this.clientKey = clientKey;
        }

        public Builder setShowStorePaymentField(boolean show) {
            showStorePaymentField = show;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public CardConfiguration build() {
            return new CardConfiguration(this);
        }
    }
}
