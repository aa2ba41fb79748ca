/*
 * Pairs a nullable order id with a mutable map of extra values.
 */
package com.lorrania.purchase.vo.productOrder

data class ProductOrderData(
    val id: String? = null,
    var extraData: HashMap<String, Any>? = null
)
