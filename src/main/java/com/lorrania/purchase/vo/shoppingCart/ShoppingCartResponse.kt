package com.lorrania.purchase.vo.shoppingCart

import com.google.gson.annotations.SerializedName

/**
 * Response model for the shopping cart.
 */
data class ShoppingCartResponse(
    @SerializedName("id")
    val id: String? = null,
)
