/*
 * Characteristic value use: name, description and nested characteristic value list.
 */
package com.lorrania.purchase.vo

data class ProdSpecCharValueUse(

	val description: String? = null,

	val name: String? = null,

	val productSpecCharacteristicValue: List<ProductSpecCharacteristicValue>? = null
)
