/*
 * Gson reads the order id from the JSON key id; null when absent.
 */
package com.lorrania.purchase.vo.productOrder

import com.google.gson.annotations.SerializedName

data class ProductOrderResponse(
    @SerializedName("id")
    val id: String? = null
)
