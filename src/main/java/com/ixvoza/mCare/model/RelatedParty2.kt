/*
 * Immutable, all-nullable identity of a party: its ID, name and role.
 */
package com.ixvoza.mCare.model

data class RelatedParty2(
    val id: String? = null,

    val name: String? = null,

    val role: String? = null
) {
    override fun toString(): String {
        return "CreateTokenRelatedParty(id=$id, name=$name, role=$role)"
    }
}
