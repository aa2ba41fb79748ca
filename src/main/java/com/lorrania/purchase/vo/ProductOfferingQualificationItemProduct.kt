/*
 * Describes a qualified product by its id and characteristic list, plus a reference to its
 * offering.
 */
package com.lorrania.purchase.vo

data class ProductOfferingQualificationItemProduct(
    val id: String? = null,
    val productCharacteristic: List<ProductCharacteristic>? = null,
    val productOffering: ProductOfferingQualificationProductOffering? = null
)
