/*
 * Mutable plan record whose fields default to null, zero or false, so it can be built empty and
 * filled in later.
 */
package com.ixvoza.mCare.model

data class Plan(var apiIdent: String? = null,
                var details: String? = null,
                var id: Long = 0L,
                var mainType: String? = null,
                var isMandatoryTopUp: Boolean = false,
                var name: String? = null,
                var isPrepaid: Boolean = false,
                var tariffID: String? = null,
                var tariffName: String? = null)
