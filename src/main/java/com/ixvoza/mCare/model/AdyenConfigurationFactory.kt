/*
 * Builds Adyen drop-in configurations for three checkout flows: Google Pay for an amount, saving a
 * card with no amount, and paying by card for an amount. Each method creates a new
 * DropInConfiguration.Builder bound to a service class and the client key from the shared
 * CheckoutConfig. It then adds the matching component setup, applies the same environment and
 * returns the built result. Because every call replaces the builder field, no setting carries over
 * from an earlier call.
 */
package com.ixvoza.mCare.model

import android.content.Context
import com.adyen.checkout.card.CardConfiguration
import com.adyen.checkout.components.model.payments.Amount
import com.adyen.checkout.dropin.DropInConfiguration
import com.adyen.checkout.googlepay.GooglePayConfiguration
import com.google.android.gms.wallet.WalletConstants
import com.ixvoza.mCare.BuildConfig

class AdyenConfigurationFactory {
    /**
     * Only assigned inside the create methods, so reading it before one of them has run throws an
     * UninitializedPropertyAccessException.
     */
    private lateinit var dropInConfiguration: DropInConfiguration.Builder
    private val adyenConfig = CheckoutConfig()

    fun createGooglePayConfiguration(context: Context, amount: Int): DropInConfiguration {
        dropInConfiguration = DropInConfiguration.Builder(context, GooglePayService::class.java, adyenConfig.clientKey)
        val googlePayConfiguration = GooglePayConfiguration.Builder(context, adyenConfig.clientKey)
            .setAmount(Amount().apply {
                currency = "EUR"
                // Adyen reads amount values in minor units, so 1250 here means 12.50 EUR.
                value = amount
            })
            .setEnvironment(adyenConfig.environment)
            .apply { if (BuildConfig.BUILD_TYPE == "release") setGooglePayEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION) }
            .build()
        dropInConfiguration.addGooglePayConfiguration(googlePayConfiguration)
        dropInConfiguration.setEnvironment(adyenConfig.environment)
        return dropInConfiguration.build()
    }

    fun createMemorizeCreditCardConfiguration(context: Context): DropInConfiguration {
        dropInConfiguration = DropInConfiguration.Builder(context, CreditCardService::class.java, adyenConfig.clientKey)
        val creditCardConfiguration = CardConfiguration.Builder(context, adyenConfig.clientKey)
            .setShowStorePaymentField(false)
            .setEnvironment(adyenConfig.environment)
            .build()
        dropInConfiguration.addCardConfiguration(creditCardConfiguration)
        // Card is the only method added, so drop-in opens the card form directly instead of
        // showing a list.
        dropInConfiguration.setSkipListWhenSinglePaymentMethod(true)
        dropInConfiguration.setEnvironment(adyenConfig.environment)
        return dropInConfiguration.build()
    }

    fun createPaymentCreditCardConfiguration(context: Context, amount: Int): DropInConfiguration {
        dropInConfiguration = DropInConfiguration.Builder(context, CreditCardService::class.java, adyenConfig.clientKey)
        dropInConfiguration.setSkipListWhenSinglePaymentMethod(true)
        dropInConfiguration.setAmount(Amount().apply {
            currency = "EUR"
            value = amount
        })
        dropInConfiguration.setEnvironment(adyenConfig.environment)
        return dropInConfiguration.build()
    }
}
