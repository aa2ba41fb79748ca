/*
 * Holds the change-plan summary state. At creation it fetches the purchase summary for planId, and
 * LiveData maps derive plan name, price, period, characteristics, duration, payment method and
 * billing account from it. Pressing proceed fetches a shopping cart for the first offering and
 * product ids. A cart with idReceived reports pin-code success at once; otherwise the pin-code
 * presenter gets the callback to report later. proceedLoading is set by the proceed press and
 * cleared by pin-code events or a cart failure, while errors from either fetch are wrapped in
 * SingleEvent for the screen.
 */
package com.lorrania.purchase.ui.changeplan.summary

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel

import com.lorrania.foundation.localization.Localizer
import com.lorrania.foundation.vo.SingleEvent
import com.lorrania.purchase.config.ChangePlanOfferingProvider
import com.lorrania.purchase.config.StringConsumer
import com.lorrania.purchase.config.StringListener
import com.lorrania.purchase.pincode.PinCodePresenter
import com.lorrania.purchase.repositories.PurchaseRepository
import com.lorrania.purchase.ui.changeplan.ChangePlanAnalytics
import com.lorrania.purchase.vo.BillingAccount
import com.lorrania.purchase.vo.PaymentMethod2
import com.lorrania.purchase.vo.Price
import com.lorrania.purchase.vo.ProductOffering
import com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryData
import com.lorrania.purchase.vo.shoppingCart.ShoppingCartData

open class SummaryViewModel(
    private val planId: String,
    private val repo: PurchaseRepository,
    private val pinCodeManager: PinCodePresenter,
    private val adapter: ChangePlanOfferingProvider,
    val termsLinkHandler: StringConsumer?,
    val linkHandler: StringListener?
) : ViewModel() {

    /**
     * Filled only in init; every plan and payment LiveData below is mapped from it, so they stay
     * empty until the summary fetch succeeds.
     */
    private val summaryInfo = MediatorLiveData<PurchaseSummaryData>()

    /**
     * One handler serves both the immediate success path and the presenter callback, so both feed
     * the same pinCodeSuccess and pinCodeError streams.
     */
    private val pinCodeCallback = PinCodeResultHandler()

    val pinCodeRequestFlag = ObservableBoolean(false)
    val pinCodeErrorFlag = ObservableBoolean(false)

    /**
     * Starts true and turns false only when the summary arrives; a failed fetch leaves it true.
     */
    val loadingState = MutableLiveData(true)
    /**
     * A successful cart on its own does not clear this flag; only a pin-code event or a cart
     * failure does.
     */
    val proceedLoading = MediatorLiveData<Boolean>()

    private val summaryErrorSource = MutableLiveData<SingleEvent<Throwable>>()
    val summaryError: LiveData<SingleEvent<Throwable>>
        get() = summaryErrorSource

    // Shopping cart state
    private val shoppingCartSource = MediatorLiveData<ShoppingCartData>()
    val shoppingCart: LiveData<ShoppingCartData>
        get() = shoppingCartSource
    private val shoppingCartErrorSource = MutableLiveData<SingleEvent<Throwable>>()
    val shoppingCartError: LiveData<SingleEvent<Throwable>>
        get() = shoppingCartErrorSource

    private val fisIdSource = MutableLiveData<String>()
    val fisId: LiveData<String> = fisIdSource

    // Extracted plan offering - private intermediate
    private val planOffering: LiveData<ProductOffering?> =
        summaryInfo.map { info -> mapPlanOffering(info) }

    // Plan info - using domain types
    val planName: LiveData<String?> = planOffering.map { offering -> mapPlanName(offering) }
    val planPrice: LiveData<Price?> = planOffering.map { offering -> mapPlanPrice(offering) }
    val planPeriod: LiveData<String?> = planOffering.map { offering -> mapPlanPeriod(offering) }
    val characteristics: LiveData<List<String>?> =
        planOffering.map { offering -> mapCharacteristics(offering) }
    val planDuration: LiveData<String?> = planOffering.map { offering -> mapPlanDuration(offering) }

    // Payment & account - using domain types
    val paymentMethod: LiveData<PaymentMethod2?> = summaryInfo.map { info -> mapPaymentMethod(info) }
    val billingAccount: LiveData<BillingAccount?> =
        summaryInfo.map { info -> mapBillingAccount(info) }

    // Events converted to SingleEvent
    val pinCodeSuccess: LiveData<SingleEvent<Boolean>> =
        pinCodeCallback.successLiveData.map { success -> mapPinCodeSuccess(success) }
    val pinCodeError: LiveData<SingleEvent<Throwable>> =
        pinCodeCallback.errorLiveData.map { error -> mapPinCodeError(error) }

    init {
        // The repository LiveData delivers only while summaryInfo, directly or through the maps,
        // has an active observer.
        summaryInfo.addSource(repo.fetchPurchaseSummary(planId)) { result ->
            when {
                result.isSuccess -> {
                    result.getOrThrow().also {
                        // The summary is set before loadingState and fisId, so the mapped fields
                        // are already updated when those observers run.
                        summaryInfo.value = it
                        loadingState.value = false
                        fisIdSource.value = it.fisId
                    }
                }

                result.isFailure -> {
                    result.exceptionOrNull()?.let {
                        summaryErrorSource.value = SingleEvent(it)
                    }
                }
            }
        }

        // Any success or error emission clears the flag, whatever value it carries.
        proceedLoading.addSource(pinCodeSuccess) {
            proceedLoading.value = false
        }

        proceedLoading.addSource(pinCodeError) {
            proceedLoading.value = false
        }
    }

    // Internal mapping functions
    private fun mapPlanOffering(summary: PurchaseSummaryData): ProductOffering? {
        // Only the first offering is used; a null or empty list gives null and therefore null for
        // every plan field.
        return summary.productOffering?.firstOrNull()
    }

    private fun mapPlanName(offering: ProductOffering?): String? {
        // Blank names become null.
        return offering?.name?.takeIf { it.isNotBlank() }
    }

    private fun mapPlanPrice(offering: ProductOffering?): Price? {
        // Picks the first price entry whose priceType equals "Price", ignoring case.
        return offering?.productOfferingPrice?.firstOrNull {
            "Price".equals(it.priceType, ignoreCase = true)
        }?.price
    }

    private fun mapPlanPeriod(offering: ProductOffering?): String? {
        // This is the same first "Price" entry as in mapPlanPrice; its recurring period code is
        // formatted by the offering provider.
        val recurringCode = offering?.productOfferingPrice?.firstOrNull {
            "Price".equals(it.priceType, ignoreCase = true)
        }?.recurringChargePeriodType
        return recurringCode?.let { adapter.formatCode(it) }
    }

    private fun mapCharacteristics(offering: ProductOffering?): List<String>? {
        return offering?.prodSpecCharValueUse?.let { specs ->
            adapter.buildOfferingItems(specs)?.mapNotNull { it.description }
        }
    }

    private fun mapPlanDuration(offering: ProductOffering?): String? {
        // Only the first term's duration is shown.
        return offering?.productOfferingTerm
            ?.firstOrNull()
            ?.duration
            ?.let { adapter.formatAmount(it) }
    }

    private fun mapPaymentMethod(summary: PurchaseSummaryData): PaymentMethod2? {
        return summary.paymentMethod
    }

    private fun mapBillingAccount(summary: PurchaseSummaryData): BillingAccount? {
        return summary.billingAccount
    }

    private fun mapPinCodeSuccess(success: Boolean): SingleEvent<Boolean> {
        // The page event is tracked each time the map runs on a success value, which happens only
        // while pinCodeSuccess is observed.
        ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Validation Send Success")
        return SingleEvent(success)
    }

    private fun mapPinCodeError(error: Throwable): SingleEvent<Throwable> {
        return SingleEvent(error)
    }

    private fun onShoppingCartResult(result: Result<ShoppingCartData>) {
        when {
            result.isSuccess -> {
                result.getOrThrow().also {
                    shoppingCartSource.value = it
                    // A cart that already has idReceived reports success directly; otherwise the
                    // callback is handed to the presenter, which reports later.
                    if (it.idReceived) {
                        pinCodeCallback.onSuccess()
                    } else {
                        pinCodeManager.setCallback(pinCodeCallback)
                    }
                }
            }
        }

        // A failure clears the spinner here because no pin-code event will follow.
        if (result.isFailure) {
            proceedLoading.value = false
            result.exceptionOrNull()?.let {
                shoppingCartErrorSource.value = SingleEvent(it)
            }
        }
    }

    fun onProceedClicked() {
        ChangePlanAnalytics.trackButtonClick(Localizer.translate("purchase_change_plan_summary_proceed_button"),"Event Click MVA10-Purchase Change Plan Summary Confirm")
        proceedLoading.value = true

        // The list can hold nulls if the summary has not loaded or lacks an offering or product.
        val offeringsId = listOf(
            summaryInfo.value?.productOffering?.firstOrNull()?.id,
            summaryInfo.value?.product?.firstOrNull()?.id
        )

        // observeForever keeps the observer attached regardless of lifecycle, and each click
        // registers a new one on the LiveData this call returns.
        repo.fetchShoppingCart(offeringsId).observeForever(::onShoppingCartResult)
    }

    fun onScreenShown() {
        ChangePlanAnalytics.trackPageEvent("Page View MVA10-Purchase Change Plan Summary")
    }
}
