/*
 * Product record whose id, name, description and nested Product2 list Gson maps by the JSON names
 * given.
 */
package com.lorrania.purchase.vo

import com.google.gson.annotations.SerializedName

data class Product(

	@field:SerializedName("id")
	val id: String? = null,
	@field:SerializedName("name")
	val name: String? = null,
	@field:SerializedName("description")
	val description: String? = null,
	@field:SerializedName("product")
	val product: List<Product2>? = null
)
