/*
 * Holds a qualification's id, its overall result string and its per-item entries, all nullable.
 */
package com.lorrania.purchase.vo

data class ProductOfferingQualification(
    val id: String? = null,
    val qualificationItemResult: String? = null,
    val productOfferingQualificationItem: List<ProductOfferingQualificationItem>? = null
)
