/*
 * Immutable holder for an optional id list and three optional strings, with data-class equality.
 */
package com.ixvoza.mCare.model

data class ValidateTokenSecurityToken(val id: List<Any>? = null,
                                      val status: String? = null,
                                      val type: String? = null,
                                      val uri: String? = null)
