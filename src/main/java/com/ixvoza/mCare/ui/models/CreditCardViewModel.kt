/*
 * Backs a credit card screen with two service calls: one loads the stored cards, the other deletes
 * a card. Loaded cards arrive in creditCards; a delete removes the card from the response already
 * held and re-emits it, and its outcome goes to mutableDeleteResult. Load errors reach result as
 * the response's operationResult.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.notifyObserver
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.CreditCardAutomaticRequest
import com.ixvoza.mCare.model.requests.CreditCardRequest
import com.ixvoza.mCare.model.responses.AutoTopupResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class CreditCardViewModel : ViewModel() {

    /**
     * Only cleared in this class, at the start of loadCreditCards; no value is set here.
     */
    private val loadingState = SingleLiveEvent<Any?>()
    val loadingStatus: LiveData<Any?>
        get() = loadingState

    private val mutableCreditCards: SingleLiveEvent<AutoTopupResponse> = SingleLiveEvent()
    val creditCards: LiveData<AutoTopupResponse> get() = mutableCreditCards

    private val mutableResult: SingleLiveEvent<ScreenContent> = SingleLiveEvent()
    val result: LiveData<ScreenContent> get() = mutableResult


    /**
     * Public and mutable, unlike the other fields, and set from deleteCreditCard's completion
     * listener.
     */
    val mutableDeleteResult: MutableLiveData<ScreenContent> = MutableLiveData()

    /**
     * A null cardId throws at the !! before any request is built.
     */
    fun deleteCreditCard(cardId: String?) {
        CreditCardRequest(ScreenInfo(), cardId!!)
                .requestTask(DeleteCardRequestConfigurer::configure)
                // Set before the result listener: a late result listener consumes an answer that has already come,
                // which a completion listener set after it would then never get.
                .apply { setOnCompletedListener { _, response -> mutableDeleteResult.value = response.operationResult } }
                .setResultListener { _, result ->
                    run {
                        // If no card list has loaded yet the value is null, so nothing is
                        // filtered, but observers are still notified below.
                        mutableCreditCards.value?.apply {
                            // Example: ids [a, b, c] with cardId b give a new ArrayList [a, c]; a
                            // null list stays null.
                            creditCards = creditCards?.filter { it.id != cardId }?.toCollection(ArrayList())
                        }
                        // Changing a field of the held response does not by itself reach LiveData
                        // observers, so the event is notified here.
                        mutableCreditCards.notifyObserver()
                    }
                }
    }

    fun loadCreditCards() {
        loadingState.clear()
        CreditCardAutomaticRequest(ScreenInfo())
                .requestTask(CreditCardsRequestConfigurer::configure)
                .setErrorListener { _, result ->
                    run {
                        // The cast throws if the error response is not an AutoTopupResponse.
                        result as AutoTopupResponse
                        // postValue can be called from any thread and delivers on the main thread;
                        // of several posts made before delivery, only the last arrives.
                        mutableResult.postValue(result.operationResult)
                    }
                }
                .setResultListener { _, result -> mutableCreditCards.postValue(result as AutoTopupResponse) }
    }

    /**
     * Passed to requestTask as a function reference and leaves the request unchanged.
     */
    private object CreditCardsRequestConfigurer {
        fun configure(requestTask: CreditCardAutomaticRequest) {
        }
    }

    private object DeleteCardRequestConfigurer {
        fun configure(requestTask: CreditCardRequest) {
        }
    }
}
