/*
 * Duration value pairing an optional numeric amount with a unit string.
 */
package com.lorrania.purchase.vo

data class Duration(

	val amount: Long? = null,

	val units: String? = null
)
