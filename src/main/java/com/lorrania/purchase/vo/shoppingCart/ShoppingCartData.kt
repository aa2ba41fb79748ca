package com.lorrania.purchase.vo.shoppingCart

/**
 * Shopping cart identifier together with a flag telling whether
 * the [id] was received.
 */
data class ShoppingCartData(
    val id: String? = null,
    val idReceived: Boolean = false
)
