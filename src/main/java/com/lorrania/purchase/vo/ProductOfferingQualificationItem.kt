/*
 * Pairs one qualification item's result string with the product it concerns; both are optional.
 */
package com.lorrania.purchase.vo

data class ProductOfferingQualificationItem(
    val qualificationItemResult: String? = null,
    val product: ProductOfferingQualificationItemProduct? = null
)
