/*
 * Holds an optional id, name and role, and toString prints them under a different class label.
 */
package com.ixvoza.mCare.model

data class RelatedParty(
    val id: String? = null,
    val name: String? = null,
    val role: String? = null
) {
    override fun toString(): String {
        return "ValidateTokenRelatedParty(id=$id, name=$name, role=$role)"
    }
}
