/*
 * Builds BannerViewModel instances for the ViewModel framework, pairing the caller's plan id and
 * banner config with the repository and adapter held in ChangePlanConfig.
 */
package com.lorrania.purchase.ui.changeplan.banner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorrania.purchase.config.ChangePlanConfig

class BannerViewModelFactory(
    private val planId: String,
    private val bannerConfig: BannerConfig?
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(BannerViewModel::class.java)) {
            return BannerViewModel(
                planId,
                ChangePlanConfig.repository,
                ChangePlanConfig.adapter,
                bannerConfig
            ) as T
        } else {
            // Any other requested class is rejected, so this factory serves only BannerViewModel.
            throw IllegalStateException("ViewModel is not BannerViewModel")
        }
    }
}
