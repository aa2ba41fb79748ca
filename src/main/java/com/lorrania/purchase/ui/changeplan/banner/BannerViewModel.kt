/*
 * Loads the first eligible product offering for one plan and exposes its name, price and charge
 * period to a change-plan banner, alongside styling taken from an optional BannerConfig. Data
 * flows in one chain. The repository's eligible-products LiveData feeds planOfferInfo with the
 * first sub-category. That feeds planOffering with the sub-category's first offering, and three
 * mapped LiveData read fields off it. The fetch starts when the ViewModel is constructed, so one
 * instance serves one plan id. The styling methods read only bannerConfig and use the Context just
 * for resource lookup.
 */
package com.lorrania.purchase.ui.changeplan.banner

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import com.lorrania.foundation.ColorRes2
import com.lorrania.purchase.config.ChangePlanOfferingProvider
import com.lorrania.purchase.repositories.PurchaseRepository
import com.lorrania.purchase.vo.Price
import com.lorrania.purchase.vo.ProductOffering
import com.lorrania.purchase.vo.SubCategory
import com.lorrania.purchase.vo.eligibleproducts.EligibleProductsData

class BannerViewModel(
    private val planId: String,
    private val repository: PurchaseRepository,
    private val configAdapter: ChangePlanOfferingProvider,
    val bannerConfig: BannerConfig?
) : ViewModel() {

    /**
     * Holds the first sub-category of a successful fetch. A failed Result sets nothing, so none of
     * the mapped values further down ever emit.
     */
    private val planOfferInfo = MediatorLiveData<SubCategory>().apply {
        addSource(repository.fetchEligibleProducts(planId)) { onPlanInfoLoaded(it) }
    }

    private val planOffering: LiveData<ProductOffering> =
        MediatorLiveData<ProductOffering>().apply {
            // A sub-category with no offerings leaves the previous offering in place instead of
            // emitting null.
            addSource(planOfferInfo) { sub -> selectPlanOffering(sub)?.let { value = it } }
        }

    val offeringName = planOffering.map { extractOfferingName(it) }

    val offeringPrice = planOffering.map { extractOfferingPrice(it) }

    val recurringChargePeriod = planOffering.map { extractChargePeriod(it) }

    private fun onPlanInfoLoaded(result: Result<EligibleProductsData>) {
        // Expects subCategory to be non-null and non-empty, because !! and first() throw
        // otherwise.
        result.getOrNull()?.let { planOfferInfo.value = it.subCategory!!.first() }
    }

    private fun selectPlanOffering(subCategory: SubCategory): ProductOffering? {
        return subCategory.productOffering?.firstOrNull()
    }

    private fun extractOfferingName(productOffering: ProductOffering): String? {
        // A null or blank name becomes null, so a name such as "  " reaches the view as no name.
        return productOffering.name.takeIf { !it.isNullOrBlank() }
    }

    private fun extractOfferingPrice(productOffering: ProductOffering): Price? {
        return productOffering.productOfferingPrice?.firstOrNull()?.price
    }

    private fun extractChargePeriod(productOffering: ProductOffering): String? {
        // Only the first price entry is used, and the adapter turns its period code into display
        // text.
        return productOffering.productOfferingPrice?.firstOrNull()?.recurringChargePeriodType?.let {
            configAdapter.formatCode(it)
        }
    }

    /**
     * Text and icon share this colour: the config's textColor, or the default when the config or
     * its colour is missing.
     */
    private fun resolveFallbackColor(): Int =
        bannerConfig?.textColor ?: ColorRes2.defaultBannerColor

    // A placeholder drawable wins over a plain background color
    fun resolveBannerDrawable(context: Context): Drawable? =
        bannerConfig?.backgroundConfig?.let { config ->
            val placeholder = config.backgroundPlaceholder
            if (placeholder != null) {
                ContextCompat.getDrawable(context, placeholder)
            } else {
                config.backgroundColor?.let {
                    ColorDrawable(ContextCompat.getColor(context, it))
                }
            }
        }

    fun getBannerMessage() = bannerConfig?.backgroundConfig?.backgroundUrl

    /**
     * VISIBLE needs a config with expand == true, a backgroundConfig, and at least one of a
     * non-blank URL, a colour or a placeholder. For example, expand true with only backgroundColor
     * set gives VISIBLE, while expand null gives GONE.
     */
    fun getBannerVisibility(): Int = bannerConfig?.let { config ->
        config.backgroundConfig?.takeIf { config.expand == true }?.let { background ->
            if (background.backgroundUrl.isNullOrBlank() &&
                background.backgroundColor == null &&
                background.backgroundPlaceholder == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } ?: View.GONE
    } ?: View.GONE

    fun getTextColor() = resolveFallbackColor()

    fun getIconColor() = resolveFallbackColor()
}
