/*
 * Builds CallMeContext objects for four kinds of source: an account plan, a product, a campaign,
 * and the fixed service. Every builder starts its extras map from buildBaseExtras, which reads a
 * persisted visitor id from an analytics tracker injected lazily through Koin, and then adds its
 * own entries. The plan and fixed-service builders create a new Product from their inputs, while
 * the product builder passes the given one through. Because the tracker is resolved on first use,
 * Koin must be started before any builder runs.
 */
package com.ixvoza.mCare.ui.helpers

import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.Plan
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.types.ProductType
import org.koin.java.KoinJavaComponent

/**
 * Creates CallMeContext instances.
 */
object CallMeContextFactory {
    /**
     * The lazy delegate means the tracker is looked up on the first buildBaseExtras call, not when
     * this object is initialised.
     */
    private val analyticsLazy: Lazy<AnalyticsTracker2> = KoinJavaComponent.inject(AnalyticsTracker2::class.java)
    private val analytics: AnalyticsTracker2 get() = analyticsLazy.value

    private fun buildBaseExtras(): HashMap<String, String> {
        val extras = HashMap<String, String>()
        // The key is added only when the tracker returns a value, so the base map can be empty.
        analytics.getPersistentString("visitor_id_amcvid")
            ?.let { extras["visitor_id_amcvid"] = it }
        return extras
    }

    @JvmStatic
    fun createFromAccountPlan(accountPlan: Plan, branchId: String): CallMeContext {
        return createFromAccountPlan(null, accountPlan, branchId)
    }

    @JvmStatic
    fun createFromAccountPlan(
        url: String? = null,
        accountPlan: Plan,
        branchId: String
    ): CallMeContext {
        // A bare Product is built from the plan's tariff id and name and marked with the TARIFF
        // response name, so the receiver handles it as a tariff.
        val callProduct = Product().apply {
            productID = accountPlan.tariffID
            productName = accountPlan.tariffName
            type = ProductType.TARIFF.responseName
        }
        return CallMeContext(callProduct, branchId, url, buildBaseExtras())
    }

    @JvmStatic
    fun createFromProduct(product: Product?): CallMeContext {
        // No branch id is passed here, so the branch always comes from the product's
        // detailactivationtype, or is null when the product is null.
        return createFromProductDetails(null, product)
    }

    @JvmStatic
    fun createFromProductDetails(
        url: String? = null, 
        product: Product?, 
        branchId: String? = null
    ): CallMeContext {
        // A null or blank branchId falls back to the product's characteristics. For example,
        // branchId " " with detailactivationtype "X" gives "X", while branchId "B" gives "B"
        // whatever the product holds.
        val finalBranchId = if (branchId.isNullOrBlank()) {
            product?.characteristics?.detailactivationtype
        } else {
            branchId
        }
        return CallMeContext(product, finalBranchId, url, buildBaseExtras())
    }

    fun createFromCampaign(
        branchId: String,
        campaign: PegaCampaignContext,
        title: String?,
        shortDescription: String?,
        longDescription: String?
    ): CallMeContext {
        // The URL is an empty string rather than null, and no product is attached.
        return CallMeContext(
            null,
            branchId,
            "",
            buildBaseExtras().apply {
                val details = campaign.details
                // Each campaign detail and text is added only when it is non-null, so absent
                // values leave no key in the map instead of adding an empty one.
                details.campaignId?.let { put("campaignId", it) }
                details.campaignContactId?.let { put("campaignContactId", it) }
                details.offerName?.let { put("offerName", it) }
                details.issue?.let { put("issue", it) }
                details.group?.let { put("group", it) }
                title?.let { put("title", it) }
                shortDescription?.let { put("shortDescription", it) }
                longDescription?.let { put("longDescription", it) }
            }
        )
    }

    @JvmStatic
    fun createFixedService(
        url: String? = null,
        address: String? = null,
        eligibilityStatus: String? = null
    ): CallMeContext {
        // The branch id comes from session configuration rather than from the caller.
        val branchId = Session.getInstance().getConfigValue("ELIGIBILITY_BYSIDE_BRANCHID")
        // A fixed Product with a constant id and name is used, typed with the FIXED_SERVICE
        // response name.
        val product = Product().apply {
            productID = "0"
            productName = "tv net voz"
            this.type = ProductType.FIXED_SERVICE.responseName
        }
        return CallMeContext(product, branchId, url, buildBaseExtras().apply {
            address?.let { put("address", it) }
            eligibilityStatus?.let { put("eligibilityStatus", it) }
        })
    }

    /**
     * Offers Java callers a one-argument entry, since the defaulted address and eligibilityStatus
     * cannot be omitted from Java.
     */
    @JvmStatic
    fun createFixedServiceForUrl(url: String?): CallMeContext = createFixedService(url)
}
