/*
 * Stand-in for Adyen Drop-in's DropInConfiguration (the Adyen SDK is a payment service that can't be had
 * here): which DropInService makes the payment calls, and the settings the app gives.
 */
package com.adyen.checkout.dropin;

import android.content.Context;

import com.adyen.checkout.card.CardConfiguration;
import com.adyen.checkout.components.model.payments.Amount;
import com.adyen.checkout.core.api.Environment;
import com.adyen.checkout.dropin.service.DropInService;
import com.adyen.checkout.googlepay.GooglePayConfiguration;

public class DropInConfiguration {
    private final Class<? extends DropInService> serviceClass;
    private final String clientKey;
    private final Environment environment;
    private final Amount amount;
    private final CardConfiguration cardConfiguration;
    private final GooglePayConfiguration googlePayConfiguration;
    private final boolean skipListWhenSinglePaymentMethod;

    DropInConfiguration(Builder builder) {
        serviceClass = builder.serviceClass;
        clientKey = builder.clientKey;
        environment = builder.environment;
        amount = builder.amount;
        cardConfiguration = builder.cardConfiguration;
        googlePayConfiguration = builder.googlePayConfiguration;
        skipListWhenSinglePaymentMethod = builder.skipListWhenSinglePaymentMethod;
    }

    public Class<? extends DropInService> getServiceClass() {
        return serviceClass;
    }

    public String getClientKey() {
        return clientKey;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Amount getAmount() {
        return amount;
    }

    public CardConfiguration getCardConfiguration() {
        return cardConfiguration;
    }

    public GooglePayConfiguration getGooglePayConfiguration() {
        return googlePayConfiguration;
    }

    public boolean isSkipListWhenSinglePaymentMethod() {
        return skipListWhenSinglePaymentMethod;
    }

    public static class Builder {
        private final Class<? extends DropInService> serviceClass;
        private final String clientKey;
        private Environment environment = Environment.TEST;
        private Amount amount;
        private CardConfiguration cardConfiguration;
        private GooglePayConfiguration googlePayConfiguration;
        private boolean skipListWhenSinglePaymentMethod;

        public Builder(Context context, Class<? extends DropInService> serviceClass, String clientKey) {
            this.serviceClass = serviceClass;
            this.clientKey = clientKey;
        }

        public Builder addCardConfiguration(CardConfiguration configuration) {
            cardConfiguration = configuration;
            return this;
        }

        public Builder addGooglePayConfiguration(GooglePayConfiguration configuration) {
            googlePayConfiguration = configuration;
            return this;
        }

        public Builder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder setAmount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public Builder setSkipListWhenSinglePaymentMethod(boolean skip) {
            skipListWhenSinglePaymentMethod = skip;
            return this;
        }

        public DropInConfiguration build() {
            return new DropInConfiguration(this);
        }
    }
}
