/*
 * Holds a name/value pair of optional strings, both defaulting to null.
 */
package com.ixvoza.mCare.model

data class CreateTokenSecurityTokenId (
    val name: String? = null,
    val value: String? = null
)
