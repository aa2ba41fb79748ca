/*
 * Keeps the user's saved credit cards for a screen: it loads them with a OneClickRequest and
 * deletes one with a CreditCardRequest. Each backing source is a SingleLiveEvent, published
 * read-only through a LiveData field assigned in init, so observers cannot push values back. Load
 * results feed the card list and load errors feed getOperationResult. Delete outcomes go to the
 * separate MutableLiveData behind getOperationResult2. A successful delete edits the cached list
 * locally instead of reloading it.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.CreditCardRequest
import com.ixvoza.mCare.model.requests.OneClickRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.CreditCardsResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class CreditCardsViewModel : ViewModel() {

    private val actionsLive: LiveData<Any>
    private val actionSource: SingleLiveEvent<Any> = SingleLiveEvent()

    private val operationResultLive: LiveData<ScreenContent>
    private val operationResultSource: SingleLiveEvent<ScreenContent> = SingleLiveEvent()

    private val creditCardsLive: LiveData<List<CreditCard>>
    private val creditCardsSource: SingleLiveEvent<List<CreditCard>> = SingleLiveEvent()

    /**
     * Holds delete outcomes only; load errors go to operationResultSource instead.
     */
    private val  operationResult = MutableLiveData<ScreenContent>()

    val  getCreditCards: LiveData<List<CreditCard>> get() = creditCardsLive

    val  getOperationResult: LiveData<ScreenContent> get() = operationResultLive

    val  getOperationResult2: MutableLiveData<ScreenContent> get() = operationResult

    val  getActions: LiveData<Any> get() = actionsLive

    /**
     * The id is force-unwrapped, so a null id throws before any request is sent.
     */
    fun deleteCreditCard(creditCardId: String?) {

        CreditCardRequest(ScreenInfo(), creditCardId!!).requestTask { }
                // Set before the result listener: a late result listener consumes an answer that has already come,
                // which a completion listener set after it would then never get.
                .apply { setOnCompletedListener { _, result -> getOperationResult2.value = result.operationResult } }
                .setResultListener(object : ServiceCallTask.ServiceCallListener<BaseResponse>{
                    override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {

                        // Drops the deleted card from the last published list, e.g. ids [a, b]
                        // minus a gives [b]; if no list has been loaded yet the value stays null.
                        creditCardsSource.value = creditCardsSource.value?.filter { it.id != creditCardId }
                    }
                })
    }

    fun loadCreditCards() {
        actionSource.clear()

        OneClickRequest(ScreenInfo()).requestTask { }
                .setResultListener(object : ServiceCallTask.ServiceCallListener<CreditCardsResponse>{
                    override fun onServiceCallResult(task: ServiceCallTask<CreditCardsResponse>, result: CreditCardsResponse) {
                        val creditCardsResponse = result as CreditCardsResponse
                        // postValue hands the list over through the main thread, so this can run
                        // on any thread, unlike the value assignment in deleteCreditCard.
                        creditCardsSource.postValue(creditCardsResponse.creditCards)
                    }

                })
            .setErrorListener(object : ServiceCallTask.ServiceCallListener<CreditCardsResponse>{
                    override fun onServiceCallResult(task: ServiceCallTask<CreditCardsResponse>, result: CreditCardsResponse) {
                        var creditCardsResponse = result as CreditCardsResponse
                        operationResultSource.postValue(creditCardsResponse.operationResult)
                    }

                })
    }

    /**
     * Runs after the source initializers above, so each public stream is the very object its
     * source writes to.
     */
    init {
        actionsLive = actionSource
        operationResultLive = operationResultSource
        creditCardsLive = creditCardsSource
    }
}
