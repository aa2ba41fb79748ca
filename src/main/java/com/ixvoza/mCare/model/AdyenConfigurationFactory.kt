package com.ixvoza.mCare.model

import android.content.Context
import com.adyen.checkout.card.k
import com.adyen.checkout.components.model.payments.Amount
import com.adyen.checkout.dropin.f
import com.adyen.checkout.googlepay.c
import com.google.android.gms.wallet.WalletConstants
import com.ixvoza.mCare.BuildConfig

class AdyenConfigurationFactory {
    /**
     * Each create method reassigns this before using it, so no builder state carries over from an
     * earlier call.
     */
    private lateinit var dropInConfiguration: f.a
    private val adyenConfig = CheckoutConfig()

    fun createGooglePayConfiguration(context: Context, amount: Int): f {
        dropInConfiguration = f.a(context, GooglePayService::class.java, adyenConfig.clientKey)
        val googlePayConfiguration = c.b(context, adyenConfig.clientKey)
            .a(Amount().apply {
                // The currency is always EUR, and the caller's amount is passed through unchanged.
                currency = "EUR"
                value = amount
            })
            .A(adyenConfig.environment)
            .apply { if (BuildConfig.BUILD_TYPE == "release") B(WalletConstants.ENVIRONMENT_PRODUCTION) }
            .b()
        dropInConfiguration.i(googlePayConfiguration)
        dropInConfiguration.t(adyenConfig.environment)
        return dropInConfiguration.b()
    }

    fun createMemorizeCreditCardConfiguration(context: Context): f {
        dropInConfiguration = f.a(context, CreditCardService::class.java, adyenConfig.clientKey)
        val creditCardConfiguration = k.b(context, adyenConfig.clientKey)
            .u(false)
            .t(adyenConfig.environment)
            .b()
        dropInConfiguration.h(creditCardConfiguration)
        dropInConfiguration.u(true)
        dropInConfiguration.t(adyenConfig.environment)
        return dropInConfiguration.b()
    }

    fun createPaymentCreditCardConfiguration(context: Context, amount: Int): f {
        dropInConfiguration = f.a(context, CreditCardService::class.java, adyenConfig.clientKey)
        dropInConfiguration.u(true)
        dropInConfiguration.s(Amount().apply {
            // As in the Google Pay setup, the currency is fixed to EUR and the amount is used as
            // given.
            currency = "EUR"
            value = amount
        })
        dropInConfiguration.t(adyenConfig.environment)
        return dropInConfiguration.b()
    }
}
