/*
 * Runs a two-step tariff change for one product. setProductContext stores the product and campaign
 * context. subscribeToPlan then sends a check request, and confirmChange sends the confirmation
 * with the fisId the check produced. Server replies reach the screen only through one-shot
 * SingleLiveEvent streams, each exposed as read-only LiveData: a checkout screen, a swap result, a
 * pending payment, an operation result or an error dialog. Both request methods return silently
 * until a product has been set, and both read the product and context fields when they are called
 * rather than when the context was set.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.ModelEvent
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.PaymentScreen
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.ChangeTariffRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ProductChangeResponse
import com.ixvoza.mCare.model.types.ActivationType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class TariffChangeViewModel(application: Application, session: Session) : SessionViewModel(application, session) {
    /**
     * Set only through setProductContext, so a screen cannot replace the product without also
     * replacing the campaign context.
     */
    var product: Product? = null
        private set

    var pegaContext: PegaCampaignContext? = null
        private set

    /**
     * Each private SingleLiveEvent is posted to only by this class, and screens observe the
     * matching public LiveData.
     */
    private val mobileSiteTrigger = SingleLiveEvent<Any>()
    val mobileSiteEvents: LiveData<Any> = mobileSiteTrigger

    private val subscribeTrigger = SingleLiveEvent<Any>()
    val subscribeEvents: LiveData<Any> = subscribeTrigger

    private val errorDialog = SingleLiveEvent<ErrorDialogData>()
    val errorDialogEvents: LiveData<ErrorDialogData> = errorDialog

    private val checkoutResult = SingleLiveEvent<PaymentScreen>()
    val checkoutResultLive: LiveData<PaymentScreen> = checkoutResult

    private val operationResult = SingleLiveEvent<ScreenContent?>()
    val operationResultLive: LiveData<ScreenContent?> = operationResult

    private val pendingChange = SingleLiveEvent<PaymentScreen>()
    val pendingChangeLive: LiveData<PaymentScreen> = pendingChange

    private val swapResult = SingleLiveEvent<SwapResult?>()
    val swapResultLive: LiveData<SwapResult?> = swapResult

    /**
     * Either argument may be null; a null product makes both request methods do nothing.
     */
    fun setProductContext(product: Product?, pegaContext: PegaCampaignContext?) {
        this.product = product
        this.pegaContext = pegaContext
    }

    fun subscribeToPlan(caller: BaseScreen) {
        val product = product ?: return

        // Mobile-site handling requires both a non-null detailActivationType and an activationType
        // that parses to VDF_MOBILE_SITE; only then is no check request sent.
        if (product.detailActivationType != null && ActivationType.VDF_MOBILE_SITE == ActivationType.fromString(
                product.activationType
            )
        ) {
            mobileSiteTrigger.clear()
        } else {
            subscribeTrigger.clear()
            // The check step sends OPERATION_CHECK with the product id, copies the personalised
            // and You flags, and adds campaign details only when the context has them.
            val request = ChangeTariffRequest(caller, ChangeTariffRequest.OPERATION_CHECK, product.productID)
            request.setIsPersonalizedPlan(this.product?.isPersonalizedPlan)
            request.setIsYou(this.product?.isYouTariff)
            pegaContext?.details?.let { details -> request.setPegaDetails(details) }
            request.requestTask()
                .setResultListener(object : ServiceCallTask.ServiceCallListener<ProductChangeResponse> {
                    override fun onServiceCallResult(serviceCallTask: ServiceCallTask<ProductChangeResponse>, resp: ProductChangeResponse) {
                        val response = resp as ProductChangeResponse
                        // The checkout screen is handed to the UI, and its fisId later goes back
                        // into confirmChange.
                        checkoutResult.postValue(response.checkout)
                    }
                })
                .setErrorListener(object : ServiceCallTask.ServiceCallListener<ProductChangeResponse> {
                    override fun onServiceCallResult(serviceCallTask: ServiceCallTask<ProductChangeResponse>, resp: ProductChangeResponse) {
                        val response = resp as ProductChangeResponse
                        // Policy exception pol300003 asks for a YORN swap instead of a plain error
                        if (ServiceStatus.SRV_POLICY_EXCEPTION == response.statusCodeEnum
                            && "pol300003".equals(response.statusMessage, ignoreCase = true)
                        ) {
                            // A response without a checkout still yields a swap result, with an
                            // empty fisId.
                            swapResult.postValue(SwapResult(SwapType.YORN, response.checkout?.fisId ?: ""))
                        } else {
                            // For all other failures, the primary button text comes from the
                            // response's own UI status message, while the other dialog texts are
                            // fixed.
                            errorDialog.postValue(
                                ErrorDialogData(
                                    title = StringUtils.getText("texts.tariff.changetoplan"),
                                    message = StringUtils.getText("texts.tariff.subscribe.error.description"),
                                    primaryButton = response.getUiStatusMessage(session),
                                    secondaryButton = StringUtils.getText("texts.tariff.subscribe.error.button"),
                                    operationResult = response.operationResult
                                )
                            )
                        }
                    }

                })
        }
    }

    /**
     * The second step takes the fisID from the check step's checkout or swap result and sends it
     * with the "confirmation" operation. Unlike the check step, it also sends the flash-offer
     * flag.
     */
    fun confirmChange(caller: BaseScreen, fisID: String) {
        val product = product ?: return
        subscribeTrigger.clear()
        ChangeTariffRequest(caller, "confirmation", product.productID).apply {
            setIsPersonalizedPlan(this@TariffChangeViewModel.product?.isPersonalizedPlan)
            setIsYou(this@TariffChangeViewModel.product?.isYouTariff)
            setIsYouFlashOffer(this@TariffChangeViewModel.product?.flashOffer)
            pegaContext?.details?.let { details -> setPegaDetails(details) }
            setFisId(fisID)
            requestTask()
                .setResultListener(object : ServiceCallTask.ServiceCallListener<ProductChangeResponse> {
                    override fun onServiceCallResult(serviceCallTask: ServiceCallTask<ProductChangeResponse>, resp: ProductChangeResponse) {
                        val data = resp as ProductChangeResponse
                        operationResult.postValue(data.operationResult)
                        // On success, the operation result is shown and a ModelEvent with the
                        // product id and campaign context is posted on the EventBus.
                        EventBus.post(ModelEvent(this@TariffChangeViewModel.product?.productID, pegaContext))
                    }
                })
                .setErrorListener(object : ServiceCallTask.ServiceCallListener<ProductChangeResponse> {
                    override fun onServiceCallResult(serviceCallTask: ServiceCallTask<ProductChangeResponse>, resp: ProductChangeResponse) {
                        val data = resp as ProductChangeResponse
                        // A missing payment counts as a pending change only when the response
                        // carries a pendingChange screen. In that case the same ModelEvent as on
                        // success is posted, and without that screen the error dialog is shown
                        // instead.
                        if (ServiceStatus.SRV_PAYMENT_MISSING == data.statusCodeEnum && data.pendingChange != null) {
                            pendingChange.postValue(data.pendingChange)
                            EventBus.post(ModelEvent(this@TariffChangeViewModel.product?.productID, pegaContext))
                        } else {
                            // Unlike the check step, every text in this dialog is fixed, and only
                            // the operation result comes from the response.
                            errorDialog.postValue(
                                ErrorDialogData(
                                    title = StringUtils.getText("texts.tariff.changetoplan"),
                                    message = StringUtils.getText("texts.changetariff.result.error.title"),
                                    primaryButton = StringUtils.getText("texts.error.message"),
                                    secondaryButton = StringUtils.getText("texts.error.main.button"),
                                    operationResult = data.operationResult
                                )
                            )
                        }
                    }
                })
        }
    }

    /**
     * This class only ever produces YORN; UNKNOWN is never set here.
     */
    enum class SwapType {
        YORN, UNKNOWN
    }

    /**
     * fisId is empty when the server reply had no checkout.
     */
    class SwapResult(val swapType: SwapType, val fisId: String)

    /**
     * primaryButton may be null because it can come from the response's status message.
     */
    class ErrorDialogData(
        val title: String,
        val message: String,
        val primaryButton: String?,
        val secondaryButton: String? = null,
        val operationResult: ScreenContent? = null
    )
}
