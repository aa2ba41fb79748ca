/*
 * Holds a product's id, name, description and characteristic list; every field may be null.
 */
package com.lorrania.purchase.vo

data class Product2(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val productCharacteristic: List<ProductCharacteristic>? = null
)
