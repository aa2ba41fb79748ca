/*
 * Groups a billing account, payment method, products, offerings and a qualification into one
 * purchase summary, with each part optional.
 */
package com.lorrania.purchase.vo.purchasesummary

import com.lorrania.purchase.vo.BillingAccount
import com.lorrania.purchase.vo.PaymentMethod2
import com.lorrania.purchase.vo.Product
import com.lorrania.purchase.vo.ProductOffering
import com.lorrania.purchase.vo.ProductOfferingQualification

/**
 * fisId defaults to an empty string, not null like the other fields.
 */
data class PurchaseSummaryData(
    val billingAccount: BillingAccount? = null,
    val paymentMethod: PaymentMethod2? = null,
    val product: List<Product>? = null,
    val productOffering: List<ProductOffering>? = null,
    val productOfferingQualification: ProductOfferingQualification? = null,
    val fisId : String? = ""
)
