/*
 * Describes one offering price: its type, recurring period type and price object, each nullable.
 */
package com.lorrania.purchase.vo

data class ProductOfferingPrice(
    val priceType: String? = null,
    val recurringChargePeriodType: String? = null,
    val price: Price? = null
)
