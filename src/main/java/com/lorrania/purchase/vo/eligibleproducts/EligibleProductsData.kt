/*
 * Holds a nullable subcategory list, null when none is given.
 */
package com.lorrania.purchase.vo.eligibleproducts

import com.lorrania.purchase.vo.SubCategory

data class EligibleProductsData(
    val subCategory: List<SubCategory>? = null
)
