/*
 * Immutable pair of optional strings: a campaign contact id and a behaviour reason.
 */
package com.ixvoza.mCare.model

data class SendPegaEventData(val campaignContactId: String? = null,
                             val behaviourReason: String? = null){
    /**
     * This toString prints both fields under its own label instead of the generated one.
     */
    override fun toString(): String {
        return "SendPegaEventJsInterfaceData(" +
                "campaignContactId=$campaignContactId, " +
                "behaviourReason=$behaviourReason)"
    }
}
