/*
 * Plain name/value characteristic pair; both strings default to null when omitted.
 */
package com.lorrania.purchase.vo

data class ProductCharacteristic(
	val name: String? = null,
	val value: String? = null
)
