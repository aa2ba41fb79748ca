/*
 * Immutable description of a receiver, reachable by app user ID, email or phone number, with an
 * optional related party; every field may be null.
 */
package com.ixvoza.mCare.model

data class ReceiverContact(

    /**
     * Destination appUserID
     */
    val appUserID: String? = null,

    /**
     * Destination email
     */
    val email: String? = null,

    /**
     * Destination phone number
     */
    val phoneNumber: String? = null,

    val relatedParty: RelatedParty2? = null

) {
    /**
     * relatedParty is printed with its own toString.
     */
    override fun toString(): String {
        return "CreateTokenReceiver(appUserID=$appUserID, email=$email, phoneNumber=$phoneNumber, relatedParty=$relatedParty)"
    }
}
