/*
 * Price with nullable float amount and unit, matching what bindMoneyText accepts.
 */
package com.lorrania.purchase.vo

data class Price(

	val value: Float? = null,
	val unit: String? = null
)
