package com.ixvoza.mCare.model

import com.adyen.checkout.core.api.Environment
import com.ixvoza.mCare.ConfigKey
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.R
import org.koin.java.KoinJavaComponent

/**
 * The Adyen checkout settings: the drop-in environment from cfg_dropin_environment ("live" or "test")
 * and the client key from adyen_client_key.
 */
class CheckoutConfig {
    val environment: Environment =
        if (KoinJavaComponent.get<ConfigSource>(ConfigSource::class.java).getString(ConfigKey.CFG_DROPIN_ENVIRONMENT) == "live") {
            Environment.EUROPE
        } else {
            Environment.TEST
        }

    val clientKey: String = MCareApplication.instance.getString(R.string.adyen_client_key)
}
