/*
 * Gives the purchase summary JSON shape, where each SerializedName fixes the key Gson reads, so
 * renaming a property leaves parsing unchanged.
 */
package com.lorrania.purchase.vo.purchasesummary

import com.google.gson.annotations.SerializedName
import com.lorrania.purchase.vo.BillingAccount
import com.lorrania.purchase.vo.PaymentMethod2
import com.lorrania.purchase.vo.Product
import com.lorrania.purchase.vo.ProductOffering
import com.lorrania.purchase.vo.ProductOfferingQualification

/**
 * A missing key keeps its default, null for most fields and an empty string for fisId, but an
 * explicit JSON null still gives null.
 */
data class PurchaseSummaryResponse(
    @SerializedName("billingAccount")
    val billingAccount: BillingAccount? = null,
    @SerializedName("paymentMethod")
    val paymentMethod: PaymentMethod2? = null,
    @SerializedName("product")
    val product: List<Product>? = null,
    @SerializedName("productOffering")
    val productOffering: List<ProductOffering>? = null,
    @SerializedName("productOfferingQualification")
    val productOfferingQualification: ProductOfferingQualification? = null,
    @SerializedName("fisId")
    val fisId: String? = ""
)
