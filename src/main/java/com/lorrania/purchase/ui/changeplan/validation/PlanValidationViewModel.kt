/*
 * Drives the PIN check that guards a plan change, and then fetches the product order once the user
 * confirms. In init it subscribes to five holder objects: typed PINs, verification results, resend
 * results, countdown lengths and screen state. It then turns what they emit into LiveData flags
 * and one-shot events for the view. Verification and resend requests go out through
 * pinCodeManager, and the answers come back through those holders. The one CountDownTimer instance
 * and the errorMessage/hasError pair are shared across the methods, and each path that restarts or
 * ends the flow cancels that timer first.
 */
package com.lorrania.purchase.ui.changeplan.validation

import android.os.CountDownTimer
import android.text.format.DateUtils
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.vo.SingleEvent
import com.lorrania.purchase.pincode.PinCodePresenter
import com.lorrania.purchase.pincode.PinTimerController
import com.lorrania.purchase.repositories.PurchaseRepository
import com.lorrania.purchase.ui.changeplan.ChangePlanAnalytics
import com.lorrania.purchase.vo.productOrder.ProductOrderData

class PlanValidationViewModel(
    planId: String,
    private val shoppingCartId: String,
    private val repository: PurchaseRepository,
    val pinCodeManager: PinCodePresenter
) : ViewModel() {

    /**
     * Holds whole seconds left, which formattedTime renders through DateUtils, so 90 becomes
     * "01:30".
     */
    private val remainingSeconds = MutableLiveData(0L)
    private val currentPinCode = MutableLiveData<String?>()
    val formattedTime: LiveData<String> = remainingSeconds.map { seconds ->
        DateUtils.formatElapsedTime(seconds)
    }
    /**
     * Resolved on first use, and it may be null. In that case startPinListening offers resend at
     * once instead of waiting on a countdown.
     */
    val pinCodeHandler: PinTimerController? by lazy {
        pinCodeManager.getTimerController()
    }
    private val canResend = MutableLiveData(true)
    private val verified = MutableLiveData(false)
    val errorMessage = ObservableField<String?>()
    /**
     * Only startCountdown assigns this field.
     */
    private var countDownTimer: CountDownTimer? = null
    private val hasError = MutableLiveData(false)
    private val resendVisible = MutableLiveData(false)
    /**
     * The countdown and resend row shows only while resend is offered.
     */
    val pinRowHidden: LiveData<Boolean> = resendVisible.map { !it }
    private val submitting = MutableLiveData(false)
    private val submitEvent = MutableLiveData<SingleEvent<Boolean>>()
    private val resendEvent = MutableLiveData<SingleEvent<Boolean>>()
    private val pinToValidateEvent = MutableLiveData<SingleEvent<String>>()
    private val productOrderResult = MediatorLiveData<SingleEvent<ProductOrderData>>()
    private val errorEvent = MutableLiveData<SingleEvent<Throwable>>()
    /**
     * Built on first getPinCodeFields call as a one-element array, and the same array is returned
     * afterwards.
     */
    private val pinCodeFieldsValue by lazy {
        arrayOf(pinCodeManager.getPinCode())
    }
    val isLoading = MutableLiveData(false)

    private val pinEntrySource = PinCodeInputHolder()
    private val codeVerifier = ValidationResultHolder()

    private val resendSource = PinCodeResultHolder()
    private val countdownSource = TimerLiveDataHolder()
    val screen = PinStatusHolder()

    /**
     * The observers are attached before startPinListening hands the holders to pinCodeManager, so
     * values emitted from then on reach the handlers below.
     */
    init {
        pinEntrySource.getInputLiveData().observeForever(::onPinEntered)
        codeVerifier.getResultLiveData().observeForever(::onVerifyResult)
        codeVerifier.getErrorLiveData().observeForever(::onVerifyError)
        resendSource.getSuccessLiveData().observeForever(::onResendSuccess)
        resendSource.getErrorLiveData().observeForever(::onResendError)
        countdownSource.tickValue.observeForever(::startCountdown)
        screen.getMessageLiveData().observeForever(::updatePinCode)
        screen.getEnabledLiveData().observeForever(::updateResendVisible)

        errorMessage.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // hasError is true exactly when errorMessage holds non-empty text, so
                // clearErrorMessage() setting "" flips it back to false. postValue applies the change
                // later on the main thread, not at once.
                hasError.postValue(!errorMessage.get().isNullOrEmpty())
            }
        })
        startPinListening()
    }

    /**
     * Ticks once per second. Integer division truncates, so 59 999 ms shows as 59.
     */
    private inner class ResendCountDownTimer(millisInFuture: Long) : CountDownTimer(
        /* millisInFuture = */ millisInFuture,
        /* countDownInterval = */1000L
    ) {
        override fun onTick(millisUntilFinished: Long) {
            remainingSeconds.value = millisUntilFinished / 1000L
            // Also passes the remaining milliseconds and the screen holder on to the timer
            // controller on each tick.
            pinCodeHandler?.startTimer(millisUntilFinished, screen)
        }

        override fun onFinish() {
            // When the countdown runs out, the display drops to zero and resend is allowed again.
            resetCountdown()
        }
    }

    /**
     * The outcome arrives asynchronously in onVerifyResult or onVerifyError through codeVerifier.
     * verified is cleared first, so a previous success does not linger while the check runs.
     */
    fun submitPin(pinCode: String) {
        isLoading.value = true
        submitting.value = true
        submitEvent.value = SingleEvent(true)
        verified.value = false
        pinCodeManager.verifyPin(pinCode,codeVerifier)
    }


    fun getResendEvent(): LiveData<SingleEvent<Boolean>> = resendEvent

    fun getCurrentPinCode(): LiveData<String?> = currentPinCode

    fun getRemainingSeconds(): LiveData<Long> = remainingSeconds

    fun getSubmitEvent(): LiveData<SingleEvent<Boolean>> = submitEvent

    fun getErrorEvent(): LiveData<SingleEvent<Throwable>> = errorEvent

    fun getProductOrderResult(): LiveData<SingleEvent<ProductOrderData>> = productOrderResult

    fun getPinToValidateEvent(): LiveData<SingleEvent<String>> = pinToValidateEvent

    fun getCanResend(): LiveData<Boolean> = canResend

    fun getVerified(): LiveData<Boolean> = verified

    fun getHasError(): LiveData<Boolean> = hasError

    fun getResendVisible(): LiveData<Boolean> = resendVisible

    fun getSubmitting(): LiveData<Boolean> = submitting

    /**
     * Logs the click, then loads the product order for the shopping cart.
     */
    fun onConfirmClicked() {
        ChangePlanAnalytics.trackButtonClick(
            buttonId = Localizer.translate("purchase_change_plan_validation_proceed_button"),
            buttonEventName = "Event Click MVA10-Purchase Change Plan Validation Confirm"
        )
        isLoading.value = true
        // Each click attaches the repository's LiveData as a source. A success publishes the order
        // as a one-shot event, a failure publishes the exception, and either one ends loading.
        productOrderResult.addSource(repository.fetchProductOrder(shoppingCartId)) { result ->
            result.onSuccess { data ->
                isLoading.value = false
                productOrderResult.value = SingleEvent(data)
            }
            result.exceptionOrNull()?.let { error ->
                isLoading.value = false
                errorEvent.value = SingleEvent(error)
            }
        }
    }
    /**
     * Called for every PIN typed through pinEntrySource. It stops the countdown, offers resend,
     * and hands the PIN to the view as a one-shot event. These posted values land later on the
     * main thread.
     */
    fun validatePin(pin: String) {
        countDownTimer?.cancel()
        // Non-null is guaranteed because hasError starts as false and only booleans are posted.
        if (hasError.value!!) clearErrorMessage()
        remainingSeconds.postValue(0L)
        canResend.postValue(true)
        resendVisible.postValue(true)
        pinToValidateEvent.postValue(SingleEvent(pin))
    }

    fun getPinCodeFields(): Array<String> {
        return pinCodeFieldsValue
    }

    /**
     * The new PIN request is answered through resendSource, in onResendSuccess or onResendError.
     */
    fun resendPin() {
        isLoading.value = true
        if (hasError.value!!) clearErrorMessage()
        resendEvent.value = SingleEvent(true)
        verified.value = false
        countDownTimer?.cancel()
        pinCodeManager.requestPin(resendSource)
    }

    /**
     * Does nothing unless an error is shown. When one is, it clears the error and signals a resend
     * event.
     */
    fun clearPinInput() {
        if (hasError.value!!){
            clearErrorMessage()
            resendEvent.value = SingleEvent(true)
        }

    }

    /**
     * Shared by the timer's onFinish, a valid result and a verification error.
     */
    fun resetCountdown(){
        remainingSeconds.postValue(0L)
        canResend.postValue(true)
    }

    fun trackPageView() {
        ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation")
    }

    fun showError(errorMessage: String) {
        this.errorMessage.set(errorMessage)
    }

    /**
     * With a timer controller, resend is disabled and the controller's countdown lengths flow into
     * countdownSource and on to startCountdown. Without one, resend is shown and enabled
     * immediately.
     */
    fun startPinListening() {
        pinCodeManager.setTextListener(pinEntrySource)
        countDownTimer?.cancel()
        pinCodeHandler?.let {
            canResend.postValue(false)
            it.setTickListener(countdownSource)
        } ?: run {
            resendVisible.postValue(true)
            canResend.postValue(true)
        }
    }

    /**
     * Stops the timer so its ticks no longer write into this ViewModel's LiveData after it is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        countDownTimer?.cancel()
    }

    private fun clearErrorMessage(){
        errorMessage.set("")
    }

    /**
     * Fed by the screen holder's message stream.
     */
    private fun updatePinCode(pin: String) {
        currentPinCode.value = pin
    }

    /**
     * Fed by the screen holder's enabled stream.
     */
    private fun updateResendVisible(visible: Boolean) {
        resendVisible.value = visible
    }

    private fun onPinEntered(pin: String) {
        validatePin(pin)
    }

    /**
     * Every result ends loading and submitting.
     */
    private fun onVerifyResult(result: ValidationResultHolder.ValidationResult) {
        isLoading.value = false
        if (result.isValid) {
            // A valid code stops the countdown, hides resend and zeroes the timer display.
            countDownTimer?.cancel()
            submitting.value = false
            verified.value = true
            resendVisible.value = false
            resetCountdown()
        } else {
            // An invalid code is logged and keeps the current countdown running.
            ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Invalid Code")
            submitting.value = false
            verified.value = false
            // With a null message, errorMessage and hasError keep their previous values.
            result.errorMsg?.let { msg ->
                showError(msg)
            }
        }
    }

    /**
     * A failed verification call, as distinct from a wrong code, offers resend again, stops the
     * countdown and publishes the exception.
     */
    private fun onVerifyError(error: Throwable) {
        isLoading.value = false
        submitting.value = false
        verified.value = false
        resendVisible.value = true
        resendEvent.value = SingleEvent(true)
        countDownTimer?.cancel()
        resetCountdown()
        errorEvent.postValue(SingleEvent(error))
    }

    /**
     * Resuming listening starts a fresh countdown when a timer controller exists.
     */
    private fun onResendSuccess(success: Boolean) {
        ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Resend Success")
        isLoading.value = false
        startPinListening()
    }

    /**
     * The countdown stays as it was, and the exception goes to the view.
     */
    private fun onResendError(error: Throwable) {
        isLoading.value = false
        errorEvent.postValue(SingleEvent(error))
    }

    // The emitted value is the countdown length in milliseconds
    private fun startCountdown(millisInFuture: Long) {
        // Each emitted length builds a new timer and starts it immediately.
        countDownTimer = ResendCountDownTimer(millisInFuture)
        countDownTimer?.start()
    }
}
