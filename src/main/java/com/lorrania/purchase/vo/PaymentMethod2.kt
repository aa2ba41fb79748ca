/*
 * Payment method record whose id and type Gson maps by JSON name.
 */
package com.lorrania.purchase.vo

import com.google.gson.annotations.SerializedName

data class PaymentMethod2(

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("type")
	val type: String? = null
)
