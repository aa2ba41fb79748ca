/*
 * Wraps the single optional duration of an offering term; it holds no other term data.
 */
package com.lorrania.purchase.vo

data class ProductOfferingTerm(
    val duration: Duration? = null
)
