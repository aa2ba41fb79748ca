/*
 * Minimal offering reference inside a qualification: only an id and a name, both nullable.
 */
package com.lorrania.purchase.vo

data class ProductOfferingQualificationProductOffering(
    val id: String? = null,
    val name: String? = null
)
