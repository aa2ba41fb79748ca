/*
 * Chooses at creation how the fixed-service landing screen offers a subscription: through a
 * configured URL carrying an E2E data payload, or through a call-me option, setting the matching
 * message text in each case.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import com.fasterxml.jackson.annotation.JsonProperty
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.serviceIdentifier
import com.ixvoza.mCare.utils.StringUtils

class TvNetVoiceLandingViewModel (application: Application, session: Session) : E2EViewModel(application, session) {

    companion object

    /**
     * Jackson serializes it through its private fields under the keys phone, sfId and userGroup.
     * Equality and hash cover all three fields, with a null field hashing as 0.
     */
    class E2EDataPayload(
        @field:JsonProperty("phone")
        private val phone: Long? = null,
        @field:JsonProperty("sfId")
        private val sfId: Long?=null,
        @field:JsonProperty("userGroup")
        private val userGroup: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is E2EDataPayload) return false
            if (phone != other.phone) return false
            if (sfId != other.sfId) return false
            if (userGroup != other.userGroup) return false
            return true
        }

        override fun hashCode(): Int {
            var result = phone?.hashCode() ?: 0
            result = 31 * result + sfId.hashCode()
            result = 31 * result + (userGroup?.hashCode() ?: 0)
            return result
        }


        override fun toString(): String {
            return "E2EDataPayload(phone=$phone, sfID=$sfId, userGroup=$userGroup)"
        }
    }

    /**
     * A marker result with no members, set as pending when the URL path is not used.
     */
    class CallMeOption : E2EViewModel.E2EResult


    // Decido quale configurazione usare
    init {
        val enableUrl = session.getConfigBoolean("TVNETVOICE_LANDINGPAGE_URL_ENABLED", false)
        val targetUrl : String? = session.getConfigValue("TVNETVOICE_LANDINGPAGE_URL")
        // The URL path needs both the enable flag and a non-empty URL; if either is missing, the
        // call-me branch runs.
        if (enableUrl && !StringUtils.isEmpty(targetUrl)) {
            mutableMessages.value = session.getStringOrKey("texts.screen.offers.fixedservice.subscribe.url")
            val servId = this.session.serviceIdentifier()
            val fxEid = this.session.getConfigValue("TVNETVOICE_LANDINGPAGE_E2E_SFID")
            val profile = this.session.userGroup
            // A non-numeric service identifier or sfId becomes null through toLongOrNull rather
            // than throwing.
            val data = E2EDataPayload(servId?.toLongOrNull(), fxEid?.toLongOrNull(), profile?.description)
            setPendingResult(createSubscriptionAction(targetUrl!!, data))
        }
        else {
            setPendingResult(CallMeOption())
            mutableMessages.value = session.getStringOrKey("texts.screen.offers.fixedservice.subscribe.callme")
        }
    }



}
