/*
 * Builds a member-get-member invite request from caller-supplied details and the selected
 * campaign, then reports progress and outcomes through LiveData. A success posts the operation
 * result. A failure posts an InviteResult with a localized error title and the session-based
 * status message. The default sender number and name come from the session through two supplier
 * objects. Each is computed on first access and then kept for the view model's lifetime.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.Offer
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.MgmInviteRequest
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils

class MemberInviteViewModel : ViewModel() {

    private val mutableOperationResult = MutableLiveData<ScreenContent>()
    val operationResult: LiveData<ScreenContent> = mutableOperationResult

    private val mutableLoading = MutableLiveData<Any>()
    /**
     * The type is MutableLiveData rather than LiveData, so observers outside the view model can
     * also set the loading value.
     */
    val loading: MutableLiveData<Any> = mutableLoading

    val defaultMsisdn: String? by lazy(DefaultMsisdnSupplier)
    val defaultClientName: String? by lazy(DefaultClientNameSupplier)

    /**
     * This must be assigned before sendInvite; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var campaign: Offer

    private val mutableInviteResult = MutableLiveData<InviteResult>()
    val inviteResult: LiveData<InviteResult> = mutableInviteResult

    /**
     * imageResId is a plain constructor parameter, not a property, so its value is not kept on the
     * instance.
     */
    class InviteResult(
            val title: String,
            val message: String,
            imageResId: String? = null,
            val operationResult: ScreenContent? = null
    )

    /**
     * Fields default to empty strings, so any field the init block leaves unset is sent as an
     * empty value.
     */
    class InviteDetails(
            var ownName: String = "",
            var ownMsisdn: String = "",
            var ownAccountNumber: String = "",
            var friendName: String = "",
            var friendMsisdn: String = ""
    )

    /**
     * The init block runs on a fresh InviteDetails. For example, { friendMsisdn = "0700000000" }
     * sends that number with every other detail empty.
     */
    fun sendInvite(caller: BaseScreen, init: InviteDetails.() -> Unit) {
        val details = InviteDetails().apply(init)

        val task = requestTask(MgmInviteRequest(caller)) {
            // A null campaign id sends a null campaignId.
            campaignId = campaign.id?.toInt()
            friendName = details.friendName
            friendMsisdn = details.friendMsisdn
            clientMsisdn = details.ownMsisdn
            clientName = details.ownName
            clientAccountNumber = details.ownAccountNumber
        }

        task.setErrorListener { _, result ->
            mutableInviteResult.postValue(InviteResult(
                    StringUtils.getText("texts.screen.membergetmember.invite.result.error.title"),
                    result.getUiStatusMessage(Session.getInstance()),
                    operationResult = result.operationResult
            ))
        }
        task.setResultListener { _, result ->
            mutableOperationResult.postValue(result.operationResult)
        }
        /**
         * The loading flag is posted after both listeners are attached.
         */
        mutableLoading.postValue(true)
    }
}

/**
 * The object implements () -> String? so that it can be passed directly to lazy.
 */
private object DefaultMsisdnSupplier : () -> String? {
    override fun invoke(): String? {
        // The SIM msisdn is used only when it validates as a mobile number. Otherwise the
        // default service id is used, which is null without a default service.
        return if (ValidationUtils.isValidMobileNumber(Session.getInstance().simMsisdn)) {
            Session.getInstance().simMsisdn
        } else {
            Session.getInstance().defaultService?.serviceIdentifier
        }
    }
}

/**
 * Tries the full name first, then the first name alone, and returns null when neither validates.
 */
private object DefaultClientNameSupplier : () -> String? {
    override fun invoke(): String? {
        val firstName = Session.getInstance().loginDetails?.firstName
        // Missing parts become empty, so a null first name with last name "Doe" gives " Doe", with
        // a leading space, for validation.
        val fullName = "${firstName.orEmpty()} ${Session.getInstance().loginDetails?.lastName.orEmpty()}"
        return when {
            ValidationUtils.isValidFirstAndLastName(fullName) -> fullName
            ValidationUtils.isValidFirstName(firstName) -> firstName
            else -> null
        }
    }
}
