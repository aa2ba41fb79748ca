/*
 * Combines an offering's id, name and description with its term, price and
 * characteristic-value-use lists; every property is nullable and defaults to null.
 */
package com.lorrania.purchase.vo

data class ProductOffering(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val productOfferingTerm: List<ProductOfferingTerm>? = null,
    val productOfferingPrice: List<ProductOfferingPrice>? = null,
    val prodSpecCharValueUse: List<ProdSpecCharValueUse>? = null
)
