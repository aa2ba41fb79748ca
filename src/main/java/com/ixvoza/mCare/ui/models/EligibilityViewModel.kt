/*
 * Turns a fibre eligibility lookup into one of three one-shot UI events. loadSearchedParameters
 * copies the searched address from a Bundle into searchedParameters and then registers
 * requestListener on the eligibility task group. That listener attaches responseHandler to each
 * eligibility request task, which passes the response to handleEligibilityResponse. A successful
 * eligible answer either opens an end-to-end landing or falls back to a call-me message; both post
 * EligibleInfo and store a pending result. A successful non-eligible answer posts NotEligibleInfo,
 * and anything else posts EligibilityError. searchedParameters must be loaded before a response is
 * handled, and onCleared removes the listener again.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fasterxml.jackson.annotation.JsonProperty
import com.lorrania.foundation.vo.SingleEvent
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.extensions.serviceIdentifier
import com.ixvoza.mCare.model.requests.ServiceEligibilityRequest
import com.ixvoza.mCare.model.responses.FtthEligibilityResponse
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils

/**
 * The session used throughout comes from E2EViewModel, since the constructor parameter is only
 * handed to the superclass.
 */
class EligibilityViewModel(application: Application, session: Session) : E2EViewModel(application, session) {
    /**
     * Filled in by showContactCallMe or showE2ELanding. In the call-me case actionTextKey holds
     * text already resolved through getStringOrKey, while the e2e case stores the raw key
     * "eligibility.advanced.search.e2e".
     */
    data class EligibleInfo(var title: String? = null,
                            var message: String? = null,
                            var actionTextKey: String? = null,
                            var eligibilityCode: String = ""
    )

    /**
     * Built only in the non-eligible branch of handleEligibilityResponse, which sets title,
     * message and eligibilityCode and leaves actionTextKey null.
     */
    data class NotEligibleInfo(var title: String? = null,
                               var message: String? = null,
                               var actionTextKey: String? = null,
                               var eligibilityCode: String = ""
    )

    /**
     * message is always the default service-eligibility error text; no response detail is carried.
     */
    data class EligibilityError(var message: String? = null)

    /**
     * Data sent to the end-to-end landing, written as JSON through the Jackson field annotations
     * and passed between components as a Parcelable. The fields are private, so outside code
     * reaches them only through serialization, equals, hashCode and toString.
     */
    class E2EDataPayload(

            @field:JsonProperty("phone")
            private val phone: String? = null,

            @field:JsonProperty("email")
            private var email: String? = null,

            @field:JsonProperty("cp7")
            private val cp7: String? = null,

            @field:JsonProperty("streetId")
            private val streetId: String? = null,

            @field:JsonProperty("buildingId")
            private val buildingId: String? = null,

            @field:JsonProperty("doorId")
            private val doorId: String? = null,

            @field:JsonProperty("uaId")
            private val uaId: String? = null,

            @field:JsonProperty("sfId")
            private val sfId: String? = null,

            @field:JsonProperty("userGroup")
            private val userGroup: String? = null

    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the nine strings in constructor order. createFromParcel reads them back
         * positionally, so changing the order here without changing it there would shift values
         * into the wrong fields.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(phone)
            out.writeString(email)
            out.writeString(cp7)
            out.writeString(streetId)
            out.writeString(buildingId)
            out.writeString(doorId)
            out.writeString(uaId)
            out.writeString(sfId)
            out.writeString(userGroup)
        }

        /**
         * Two payloads are equal only when all nine fields match. The javaClass check keeps an
         * instance of any subclass from ever equalling one of this class.
         */
        override fun equals(other: kotlin.Any?): kotlin.Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as E2EDataPayload

            if (phone != other.phone) return false
            if (email != other.email) return false
            if (cp7 != other.cp7) return false
            if (streetId != other.streetId) return false
            if (buildingId != other.buildingId) return false
            if (doorId != other.doorId) return false
            if (uaId != other.uaId) return false
            if (sfId != other.sfId) return false
            if (userGroup != other.userGroup) return false

            return true
        }

        /**
         * Folds the nine fields with the usual multiplier of 31, counting a null field as 0, so it
         * stays consistent with equals.
         */
        override fun hashCode(): kotlin.Int {
            var result = phone?.hashCode() ?: 0
            result = 31 * result + (email?.hashCode() ?: 0)
            result = 31 * result + (cp7?.hashCode() ?: 0)
            result = 31 * result + (streetId?.hashCode() ?: 0)
            result = 31 * result + (buildingId?.hashCode() ?: 0)
            result = 31 * result + (doorId?.hashCode() ?: 0)
            result = 31 * result + (uaId?.hashCode() ?: 0)
            result = 31 * result + (sfId?.hashCode() ?: 0)
            result = 31 * result + (userGroup?.hashCode() ?: 0)
            return result
        }

        override fun toString(): kotlin.String {
            return "E2EDataPayload(phone=$phone, email=$email, cp7=$cp7, streetId=$streetId, buildingId=$buildingId, doorId=$doorId, uaId=$uaId, sfId=$sfId, userGroup=$userGroup)"
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<E2EDataPayload> = E2EDataPayloadCreator()

            private class E2EDataPayloadCreator : Parcelable.Creator<E2EDataPayload> {
                override fun createFromParcel(parcel: Parcel): E2EDataPayload {
                    return E2EDataPayload(
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<E2EDataPayload?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }

    /**
     * Snapshot of the searched address, built by loadSearchedParameters. showContactCallMe and
     * showE2ELanding read it later to build the address text and the payload.
     */
    data class SearchedParameters(val address: String? = null,
                                  val postalCode4: String? = null,
                                  val postalCode3: String? = null,
                                  val city: String? = null,
                                  val door: String? = null,
                                  val doorId: String? = null,
                                  val apartment: String? = null,
                                  val streetId: String? = null,
                                  val buildingId: String? = null,
                                  val uaID: String? = null)

    /**
     * Pending result of the call-me path. phone carries the session's service identifier, and
     * eligibleAddress is the one-line address text built from searchedParameters.
     */
    class EligibleAddressAction(val phone: String?,
                                val eligibleAddress: String,
                                val key: String?) : E2EResult

    /**
     * Read-only views of the private MutableLiveData fields below, so only this class can post
     * events.
     */
    val eligibleInfoLiveData: LiveData<SingleEvent<EligibleInfo>>
        get() = eligibleInfo
    val notEligibleInfoLiveData: LiveData<SingleEvent<NotEligibleInfo>>
        get() = notEligibleInfo
    val eligibilityErrorLiveData: LiveData<SingleEvent<EligibilityError>>
        get() = eligibilityError

    /**
     * Reading this before loadSearchedParameters has run throws, and both response paths that
     * build EligibleInfo read it.
     */
    lateinit var searchedParameters: SearchedParameters
    /**
     * Assigned only when showE2ELanding takes the landing path. After a call-me or non-eligible
     * outcome it is still uninitialized, and reading it throws.
     */
    lateinit var e2ESubscriptionAction: E2ESubscriptionAction
        private set

    private val eligibleInfo: MutableLiveData<SingleEvent<EligibleInfo>> = MutableLiveData()
    private val notEligibleInfo: MutableLiveData<SingleEvent<NotEligibleInfo>> = MutableLiveData()
    private val eligibilityError: MutableLiveData<SingleEvent<EligibilityError>> = MutableLiveData()
    /**
     * Only tasks whose tag is the ServiceEligibilityRequest class get the response handler; any
     * other task in the group is left alone.
     */
    private val requestListener = TaskGroup.OnTaskAddedListener { _, task ->
        val tag = task.tag
        if (tag is Class<*> && tag == ServiceEligibilityRequest::class.java) {
            task.setOnCompletedListener(responseHandler)
        }
    }
    /**
     * requestListener reads this property only when it runs. The listener is registered in
     * loadSearchedParameters, after construction, so by then this property is already set.
     */
    private val responseHandler = TaskFuture.OnCompletedListener { _: TaskFuture<*>?, response: FtthEligibilityResponse? ->
        handleEligibilityResponse(response)
    }

    fun loadSearchedParameters(extras: Bundle) {
        val postalCode4 = extras.getString("postalCode4")
        val postalCode3 = extras.getString("postalCode3")
        val address = extras.getString("address")
        val city = extras.getString("city")
        val door = extras.getString("door")
        val doorId = extras.getString("doorId")
        val apartment = extras.getString("apartment")
        // A numeric streetId is parsed and written back, so "0042" becomes "42". When streetId is
        // absent or not numeric, the raw "addressId" string is used instead, unchanged.
        val streetId = extras.getString("streetId")?.toLongOrNull()?.toString() ?: extras.getString("addressId")
        val buildingId = extras.getString("buildingId")
        // The Bundle key here is lowercase "uaid", unlike the uaID field it fills.
        val uaId = extras.getString("uaid")
        searchedParameters = SearchedParameters(
                address = address,
                postalCode4 = postalCode4,
                postalCode3 = postalCode3,
                city = city,
                door = door,
                doorId = doorId,
                apartment = apartment,
                streetId = streetId,
                buildingId = buildingId,
                uaID = uaId
        )
        // Set once the parameters are known: the group hands this listener the tasks already added
        // too, and an eligibility request that has already answered is handled at once.
        TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(requestListener)
    }

    /**
     * A null response, a non-success status or a blank key all fall through to the error branch.
     * Only a successful response with a key goes on to the eligible or non-eligible outcome.
     */
    fun handleEligibilityResponse(response: FtthEligibilityResponse?) {
        when {
            response?.statusCodeEnum?.isSuccess == true &&
                    !response.key.isNullOrBlank() -> {
                if (response.isFtthEligibilityEligible) {
                    val key = response.key
                    val serviceIdentifier = session.serviceIdentifier()

                    // The eligibility code serves twice: as the suffix of the per-code URL lookup,
                    // where it may be null, and as the code stored on the posted info, where null
                    // becomes "". When the landing is not shown, the call-me message is used
                    // instead.
                    if (!showE2ELanding(response.ftthEligibility?.eligibilityCode, serviceIdentifier, key, response.ftthEligibility?.eligibilityCode
                                    ?: "")) {
                        showContactCallMe(serviceIdentifier, key)
                    }

                } else {
                    val info = NotEligibleInfo()
                    info.title = session.getStringOrKey("texts.eligibility.level.title.noteligibile")
                    info.message = session.getStringOrKey("texts.eligibility.level.noteligibile")
                    info.eligibilityCode = response.ftthEligibility?.eligibilityCode ?: ""
                    notEligibleInfo.postValue(SingleEvent(info))
                }
            }
            else -> {
                val error = EligibilityError()
                error.message = session.getStringOrKey("texts.error.getserviceeligibility.default")
                eligibilityError.postValue(SingleEvent(error))
            }
        }
    }

    /**
     * Builds the address line from searchedParameters; a null part prints as "null". For example,
     * address "Main St", door "5", apartment "2B", postal codes "1000" and "001" and city "Town"
     * give "Main St 5 2B, 1000-001 Town".
     */
    private fun showContactCallMe(serviceIdentifier: String?, key: String) {
        val eligibleAddress = "${searchedParameters.address} ${searchedParameters.door} ${searchedParameters.apartment}, " +
                "${searchedParameters.postalCode4}-${searchedParameters.postalCode3} ${searchedParameters.city}"
        setPendingResult(EligibleAddressAction(serviceIdentifier, eligibleAddress, key))
        val eligibleInfo = EligibleInfo()
        eligibleInfo.title = session.getStringOrKey("texts.eligibility.level.title.$key")
        eligibleInfo.actionTextKey = session.getStringOrKey("eligibility.advanced.search.callme")
        var message = session.getStringOrKey("texts.eligibility.level.$key")
        // Only for a valid mobile identifier is the context text appended and its #buttonText and
        // #contactToCall placeholders filled; otherwise the level message is used as it is.
        if (ValidationUtils.isValidMobileNumber(serviceIdentifier)) {
            val contextCall = session.getStringOrKey("eligibility.advanced.search.callme.context")
            message = "$message$contextCall"
            message = StringUtils.replace(message, "#buttonText",
                    session.getStringOrKey("eligibility.advanced.search.callme"))
            message = StringUtils.replace(message, "#contactToCall", serviceIdentifier)
        }
        eligibleInfo.message = message
        this.eligibleInfo.postValue(SingleEvent(eligibleInfo))
    }

    /**
     * Returns true after posting the landing info and setting both subscription actions. Returning
     * false tells handleEligibilityResponse to show the call-me message instead.
     */
    private fun showE2ELanding(eligibilityCode: String?, phone: String?, key: String?, fixedPriceEligibilityCode: String?): Boolean {
        // Checking if landing to e2e is enabled
        val e2eEnabled = session.getConfigBoolean("TVNETVOICE_LANDINGPAGE_E2E_ENABLED", false)
        // Getting default url
        var e2eUrl = session.getConfigValue("TVNETVOICE_LANDINGPAGE_E2E_URL")

        // Checking if returned eligibility code from search has a e2e custom url if so get that url instead
        var e2eRsUrl = session.getConfigValue("TVNETVOICE_LANDINGPAGE_E2E_URL_RS_$eligibilityCode")
        // A blank per-code URL is treated as absent, so the default URL is kept.
        e2eRsUrl?.let {
            if (it.isBlank()) e2eRsUrl = null
        }

        if (e2eRsUrl != null) e2eUrl = e2eRsUrl

        // The landing needs both the config flag and a non-blank URL, whether that URL is the
        // default or the per-code one.
        if (e2eEnabled && e2eUrl != null && e2eUrl?.isNotBlank() == true) {

            val eligibleInfo = EligibleInfo()
            eligibleInfo.title = session.getStringOrKey("texts.eligibility.level.title.$key")
            eligibleInfo.actionTextKey = "eligibility.advanced.search.e2e"
            eligibleInfo.message = session.getStringOrKey("texts.eligibility.level.$key")
            eligibleInfo.eligibilityCode = fixedPriceEligibilityCode ?: ""

            // Numeric values are sent parsed; a missing or non-numeric value becomes "null"
            val e2eDataPayload = E2EDataPayload(
                    phone = phone?.toLongOrNull().toString(),
                    email = session.loginDetails?.username?.takeIf {
                        ValidationUtils.isValidEmailAddress(it)
                    },
                    cp7 = "${searchedParameters.postalCode4}-${searchedParameters.postalCode3}".takeIf { s: String ->
                        s.length == 8
                    },
                    streetId = searchedParameters.streetId?.toLongOrNull().toString(),
                    buildingId = searchedParameters.buildingId?.toLongOrNull().toString(),
                    doorId = searchedParameters.doorId?.toLongOrNull().toString(),
                    uaId = searchedParameters.uaID?.toLongOrNull().toString(),
                    sfId = session.getConfigValue("TVNETVOICE_LANDINGPAGE_E2E_SFID")?.toLongOrNull().toString(),
                    userGroup = session.userGroup?.description
            )

            // Both actions share the same payload. The pending result uses the landing URL, while
            // e2ESubscriptionAction uses the enterprise offers URL, read from
            // Session.getInstance() rather than from this model's session.
            setPendingResult(createSubscriptionAction(e2eUrl ?: "", e2eDataPayload))
            val offerIntentURL = Session.getInstance().getConfigValue("ENTERPRISE_OFFICE_OFFERS_URL")
            e2ESubscriptionAction = createSubscriptionAction(offerIntentURL
                            ?: "", e2eDataPayload)

            this.eligibleInfo.postValue(SingleEvent(eligibleInfo))
            return true
        }

        return false
    }

    /**
     * Clearing the group's listener stops it from calling back into this model once the model is
     * cleared.
     */
    override fun onCleared() {
        TaskGroup.ELIGIBILITY_GROUP.setOnTaskAddedListener(null)
        super.onCleared()
    }

    companion object

}
