/*
 * Drives a call-back request screen: configure stores the product context, optional dates and a
 * phone number, then callMeLater, callMeNow or scheduleCall decide whether the call is immediate
 * or tied to a chosen day and time. A private ScheduleState carries that choice and a pending flag
 * between calls, so submitPhoneNumber and resumeRequest can replay it after the user supplies or
 * confirms a number. Without a day and time, the activation type of the product picks a
 * CallMeRequest or an unscheduled CreateCallRequest; with them, a scheduled CreateCallRequest is
 * built. Outcomes reach the screen only through one-shot LiveData events: a selection on success,
 * new dates when the service time is rejected, or a result message otherwise.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.core.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.extensions.serviceIdentifier
import com.ixvoza.mCare.model.DayTimestamps
import com.ixvoza.mCare.model.TextValuePair
import com.ixvoza.mCare.model.requests.CallMeRequest
import com.ixvoza.mCare.model.requests.CreateCallRequest
import com.ixvoza.mCare.model.requests.SessionAwareRequest
import com.ixvoza.mCare.model.responses.CallMeBackResponse
import com.ixvoza.mCare.model.types.ActivationType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.helpers.CallMeContext
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger

class CallMeViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Holds the chosen day and time (both null for an immediate call) and whether a request may be
     * sent; date and time are fixed at creation, while pending is set by submitPhoneNumber and
     * resumeRequest.
     */
    private class ScheduleState(
        val date: DayTimestamps? = null,
        val time: TextValuePair? = null,
        var pending: Boolean = false
    )

    /**
     * Each event is kept as a private SingleLiveEvent and handed out as read-only LiveData, so
     * only this view model can emit; the Any-typed ones carry no payload and are driven here only
     * through clear().
     */
    private val invalidNumberSignal = SingleLiveEvent<Any>()
    val invalidNumberEvent: LiveData<Any> = invalidNumberSignal
    private val callMeNowSignal = SingleLiveEvent<Any>()
    val callMeNowEvent: LiveData<Any> = callMeNowSignal
    private val resultSignal = SingleLiveEvent<CallMeResult>()
    val resultEvent: LiveData<CallMeResult> = resultSignal
    private val requestingSignal = SingleLiveEvent<Any>()
    val requestingEvent: LiveData<Any> = requestingSignal
    private val selectionSignal = SingleLiveEvent<Pair<DayTimestamps, TextValuePair>>()
    val selectionEvent: LiveData<Pair<DayTimestamps, TextValuePair>> = selectionSignal
    /**
     * Pairs a list of offerable days with a url or analytics page name, posted when the user
     * should pick a date.
     */
    private val datesSignal = SingleLiveEvent<Pair<ArrayList<DayTimestamps>, String>>()
    val datesEvent: LiveData<Pair<ArrayList<DayTimestamps>, String>> = datesSignal
    private val phoneSignal = SingleLiveEvent<String>()
    val phoneEvent: LiveData<String> = phoneSignal

    /**
     * Written only by configure and submitPhoneNumber; every request path validates it again
     * before sending.
     */
    var phoneNumber: String? = null
        private set
    /**
     * While null, both request paths only log and send nothing.
     */
    var productHelper: CallMeContext? = null
    /**
     * Null after configure until callMeNow or scheduleCall runs; while null, submitPhoneNumber and
     * resumeRequest only log.
     */
    private var scheduleState: ScheduleState? = null
    var selectedDates: ArrayList<DayTimestamps>? = null
        private set

    /**
     * Error outcome for the screen; selection is filled only on the scheduled path so the chosen
     * day and time can be shown again, and every construction here leaves subtitle null.
     */
    class CallMeResult(val title: String, val message: String, val subtitle: String? = null, val selection: androidx.core.util.Pair<DayTimestamps, TextValuePair>? = null)

    /**
     * Checks, in order, that the stored state has both day and time, that it is pending, that the
     * phone number is valid and that a product context exists; a failed check clears the matching
     * event or only logs. The checks read scheduleState, while the day and time sent come from the
     * parameters.
     */
    private fun requestScheduled(caller:BaseScreen, selectedDate: DayTimestamps, selectedTime: TextValuePair) {
        val state = scheduleState
        if (state?.date == null || state.time == null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Invalid call!")
            return
        }
        if (!state.pending) {
            callMeNowSignal.clear()
            return
        }
        if (!ValidationUtils.isValidMobileNumber(phoneNumber)) {
            invalidNumberSignal.clear()
            return
        }

        /**
         * Copied into a local so the null check smart-casts and the callbacks keep this same
         * instance even if configure replaces the field later.
         */
        val productHelper = productHelper
        if (productHelper != null){

            requestingSignal.clear()
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Requesting a CreateCall on Byside Request")
             CreateCallRequest(caller).requestTask {
                this.scheduleDateTime = selectedTime.value
                this.phone = this@CallMeViewModel.phoneNumber
                // Falls back to the screen's analytics page name when the context has no url; the
                // error path later reads this url back from the request.
                this.url = productHelper.url ?: caller.analyticsPageName
                this.branchId = productHelper.branchId
                // A product that is present must carry a productID, since the !! throws otherwise.
                productHelper.product?.let { product ->
                    setProductId(product.productID!!)
                    setProductType(product.typeEnum)
                }
                productHelper.extraInfoProperties?.forEach { (t, u) -> addExtraInfo(t, u) }
           }.setResultListener { task, result ->
                val response = result as CallMeBackResponse
                selectionSignal.postValue(androidx.core.util.Pair(selectedDate, selectedTime))
           }.setErrorListener { task, result ->
                val response = result as CallMeBackResponse
                // A rejected service time is answered with fresh dates from the response so the
                // user can pick again; any other failure becomes a result message that keeps the
                // original day and time.
                if (task.callable is CreateCallRequest
                     && ServiceStatus.SRV_INVALID_SERVICE_TIME === response.statusCodeEnum) {
                    datesSignal.postValue(androidx.core.util.Pair<ArrayList<DayTimestamps>, String>(response.callMeSchedulerDates, (task.callable as CreateCallRequest).url))
                } else {
                    resultSignal.postValue(CallMeResult(StringUtils.getText("texts.screen.callme.result.title"), response.getUiStatusMessage(Session.getInstance()), null, androidx.core.util.Pair(selectedDate, selectedTime)))
                }
           }
        }	else {AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Product is null!")}
    }

    /**
     * Sends an immediate call. scheduleState must be non-null because of the !!, which holds since
     * both callers enter from inside scheduleState?.let.
     */
    private fun requestLegacy(caller:BaseScreen) {
        val state = scheduleState!!
        if (!state.pending) {
            callMeNowSignal.clear()
            return
        }
        val phoneNumber = phoneNumber
        if (!ValidationUtils.isValidMobileNumber(phoneNumber)) {
            invalidNumberSignal.clear()
            return
        }
        val productHelper = productHelper
        if (productHelper != null) {
            var request: SessionAwareRequest<CallMeBackResponse>? = null
            val activationType = productHelper.product?.characteristics?.activationTypeEnum
            // CALL_ME is tested first, so a product with that activation type uses CallMeRequest
            // even when a branchId is present; branchId "b1" with CALL_ME still takes this branch.
            if (activationType === ActivationType.CALL_ME) {
                requestingSignal.clear()
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Requesting a CallMe Legacy Request")
                request = CallMeRequest(caller).apply {
                    this.number2call = phoneNumber
                    this.type = ProductType.getProductTypeEnumText(productHelper.product!!.typeEnum)
                    this.param1 = productHelper.product!!.productID
                }
            } else if (!productHelper.branchId.isNullOrEmpty() || activationType === ActivationType.CALL_ME_BYSIDE) {
                requestingSignal.clear()
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Requesting a CreateCall on Byside Request")
                request = CreateCallRequest(caller).apply {
                    this.phone = phoneNumber
                    this.url = productHelper.url ?: caller.analyticsPageName
                    this.branchId = productHelper.branchId
                    productHelper.product?.let { product ->
                        setProductId(product.productID!!)
                        setProductType(product.typeEnum)
                    }
                    productHelper.extraInfoProperties?.forEach { (t, u) -> addExtraInfo(t, u) }
                }
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Invalid call type")
            }
            if (request != null) {
                request.requestTask().setResultListener { task, result ->
                    val response = result as CallMeBackResponse
                    // Success here posts a null selection, unlike the scheduled path, which posts
                    // the chosen day and time.
                    selectionSignal.postValue(null)
                }.setErrorListener { ask, result ->
                    val response = result as CallMeBackResponse
                    // Same split as the scheduled path, but the result message carries no
                    // selection because none was made.
                    if (ask.callable is CreateCallRequest
                        && ServiceStatus.SRV_INVALID_SERVICE_TIME === response.statusCodeEnum) {
                        datesSignal.postValue(androidx.core.util.Pair<ArrayList<DayTimestamps>, String>(response.callMeSchedulerDates, (ask.callable as CreateCallRequest).url))
                    } else {
                        resultSignal.postValue(CallMeResult(
                            StringUtils.getText("texts.screen.callme.result.title"), response.getUiStatusMessage(Session.getInstance())))
                    }
                }
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Call request not requested!")
            }
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Call request not requested!")
        }
    }

    /**
     * Replaces any earlier state with a pending one holding this day and time before sending, so a
     * later resumeRequest repeats the same slot.
     */
    fun scheduleCall(caller:BaseScreen, selectedDate: DayTimestamps, selectedTime: TextValuePair) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to request Call scheduling for [$phoneNumber] at ${selectedTime.value}")
        scheduleState = ScheduleState(selectedDate, selectedTime, true)
        requestScheduled(caller, selectedDate, selectedTime)
    }

    /**
     * Offers dates only when the number is valid and the first configured date is non-null;
     * selectedDates set to an empty list gives firstOrNull() null and falls through to callMeNow.
     */
    fun callMeLater(caller:BaseScreen) {
        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "callMeLater")
        if (ValidationUtils.isValidMobileNumber(phoneNumber)) {
            val dates = selectedDates
            if (dates?.firstOrNull() != null) {
                datesSignal.postValue(androidx.core.util.Pair(dates, caller.analyticsPageName))
            } else {
                callMeNow(caller)
            }
        } else {
            invalidNumberSignal.clear()
        }
    }

    /**
     * Starts an immediate call with an empty, non-pending state; nothing is sent until
     * submitPhoneNumber or resumeRequest marks it pending.
     */
    fun callMeNow(caller:BaseScreen) {
        AppLogger.logVerbose(AppLogger.LogCategory.MCARE, "CallMeNow")
        scheduleState = ScheduleState()
        callMeNowSignal.clear()
    }

    /**
     * Re-sends the last choice: a state with both day and time goes to requestScheduled, anything
     * else to requestLegacy.
     */
    fun resumeRequest(caller:BaseScreen) {
        scheduleState?.let {
            it.pending = true
            val date = it.date
            val time = it.time
            if (date != null && time != null) {
                requestScheduled(caller, date, time)
            } else {
                requestLegacy(caller)
            }
        } ?: AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Invalid state!")
    }

    /**
     * Stores the number first, even if invalid, so the request path below validates the new value;
     * it then dispatches like resumeRequest.
     */
    fun submitPhoneNumber(caller:BaseScreen, phoneNumber: String?) {
        this.phoneNumber = phoneNumber
        scheduleState?.let {
            it.pending = true
            val date = it.date
            val time = it.time
            if (date != null && time != null) {
                requestScheduled(caller, date, time)
            } else {
                requestLegacy(caller)
            }
        } ?: AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Invalid state!")
    }

    /**
     * Only posts the number to phoneEvent; phoneNumber is left unchanged.
     */
    fun publishPhoneNumber(phone: String?) = phoneSignal.postValue(phone)

    /**
     * Same as [configure] without dates and phone number.
     * */
    fun prepare(productHelper: CallMeContext) { configure(productHelper) }

    fun configure(productHelper: CallMeContext, dates:ArrayList<DayTimestamps>?=null, phone:String?=null) {
        this.productHelper = productHelper
        this.selectedDates = dates
        // An invalid or null phone falls back to the session's service identifier, so
        // configure(helper) with phone = null still leaves a number, which the request paths check
        // again.
        this.phoneNumber = if(ValidationUtils.isValidMobileNumber(phone)) phone else Session.getInstance().serviceIdentifier()
        // Dropping the state means a later submitPhoneNumber or resumeRequest only logs until
        // callMeNow or scheduleCall makes a new choice.
        scheduleState = null
    }
}
