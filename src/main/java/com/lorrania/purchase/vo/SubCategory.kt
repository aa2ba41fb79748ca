/*
 * Bundles a sub-category's offering list and product list with one qualification, and each of them
 * may be null.
 */
package com.lorrania.purchase.vo

data class SubCategory(
    val productOffering: List<ProductOffering>? = null,
    val product: List<Product>? = null,
    val productOfferingQualification: ProductOfferingQualification? = null,
    )
