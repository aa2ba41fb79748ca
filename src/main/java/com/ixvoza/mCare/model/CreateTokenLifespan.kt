/*
 * Pairs an optional unit code with an optional value, both kept as strings.
 */
package com.ixvoza.mCare.model

data class CreateTokenLifespan(
    val unitcode: String? = null,
    val value: String? = null
)
