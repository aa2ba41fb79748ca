/*
 * Gson reads the JSON key subCategory into a nullable list, null when absent.
 */
package com.lorrania.purchase.vo.eligibleproducts

import com.google.gson.annotations.SerializedName
import com.lorrania.purchase.vo.SubCategory

data class EligibleProductsResponse(
    @SerializedName("subCategory")
    val subCategory: List<SubCategory>? = null
)
