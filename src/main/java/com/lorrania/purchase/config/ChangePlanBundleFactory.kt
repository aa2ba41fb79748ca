/*
 * Builds the argument Bundle for the change-plan screen: it stores the plan id and, only when a
 * configuring lambda is given, a fresh BannerConfig that the lambda has filled in.
 */
package com.lorrania.purchase.config

import android.os.Bundle
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig

fun createArguments(
    planId: String,
    bannerConfig: ((BannerConfig) -> Unit)? = null
): Bundle {
    return Bundle().apply {
        putString("change_plan_id_key", planId)
        bannerConfig?.let { configure ->
            val config = BannerConfig()
            configure(config)
            putParcelable("change_plan_banner_layout_config_key", config)
        }
    }
}
