package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ActivationAction
import com.ixvoza.mCare.model.ActivationInfo
import com.ixvoza.mCare.model.ActivationValue
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.PaymentScreen
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AppContainerEventRequest
import com.ixvoza.mCare.model.requests.PegaProductRequest
import com.ixvoza.mCare.model.requests.PendingOrdersRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ProductChangeResponse
import com.ixvoza.mCare.model.responses.ProductResponse
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildInboundCampaign
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

/**
 * Answers the options of one NBA notification (NbaDetailFragment): each tapped option is reported
 * to Pega as an accepted or rejected event of the notification's campaign, and an accepted one is
 * turned into the activation its type asks for (a call, a link, a call-me, a tariff or an add-on).
 */
class NbaViewModel(application: Application, session: Session, repository: NotificationRepository) :
        RepositoryViewModel(application, session, repository) {

    private var notification: NbaNotification? = null
    private var appScreen: AppScreen = AppScreen.CAMPAIGN_PAGE
    private var caller: BaseScreen = ScreenInfo()
    private val subscriptionHelper = ProductSubscriptionHelper()

    private val progressEvent = SingleLiveEvent<Any>()
    val progressLiveData = progressEvent as LiveData<Any>

    private val successEvent = SingleLiveEvent<OperationSuccess>()
    val successLiveData = successEvent as LiveData<OperationSuccess>

    private val errorEvent = SingleLiveEvent<OperationError>()
    val errorLiveData = errorEvent as LiveData<OperationError>

    private val menuErrorEvent = SingleLiveEvent<OperationErrorInMenu>()
    val menuErrorLiveData = menuErrorEvent as LiveData<OperationErrorInMenu>

    private val activationEvent = SingleLiveEvent<Activation>()
    val activationLiveData = activationEvent as LiveData<Activation>

    fun initialize(notification: NbaNotification, appScreen: AppScreen) {
        this.notification = notification
        this.appScreen = appScreen
    }

    /** Requests are sent with this screen as their caller. */
    fun bindFragment(caller: BaseScreen) {
        this.caller = caller
    }

    private val campaign: PegaCampaignContext?
        get() = buildInboundCampaign(notification)

    /**
     * Reports the option to Pega; a negative option then closes the screen, a positive one starts
     * its activation. selection is the text of the chosen provisioning product, if any.
     */
    @JvmOverloads
    fun acceptOption(caller: BaseScreen, option: ActivationAction, selection: String? = null) {
        this.caller = caller
        val accepted = option.behaviour == ActivationAction.Behaviour.POSITIVE
        AppContainerEventRequest(caller, campaign, if (accepted) MessageEventType.ACCEPTED else MessageEventType.REJECTED, appScreen)
                .requestTask()
                .setErrorListener(PegaUpdateCallback<BaseResponse>())
        if (!accepted) {
            progressEvent.postValue(option)
            deleteProductNotification()
            return
        }
        val campaign = campaign
        when (option.activationType) {
            ActivationAction.ActivationType.CALL -> (option as? ActivationValue)?.value?.let { activationEvent.postValue(CallActivation(it)) }
            ActivationAction.ActivationType.URL -> (option as? ActivationValue)?.value?.let { activationEvent.postValue(UrlActivation(it)) }
            ActivationAction.ActivationType.CALLME -> if (campaign != null) {
                activationEvent.postValue(CallMeActivation((option as? ActivationValue)?.value.orEmpty(), campaign,
                        notification?.name, notification?.shortDescription, notification?.longDescription))
            }
            ActivationAction.ActivationType.PRODUCT -> (option as? ActivationInfo)?.value?.let { activateProduct(it, selection, campaign) }
            else -> {
                successEvent.postValue(OperationSuccess(OperationAction.ACCEPT, false, ScreenContent()))
                deleteProductNotification()
            }
        }
    }

    /**
     * A post-paid tariff goes to the change-plan journey; any other product is fetched first, a
     * tariff then checks for pending orders and an add-on is subscribed.
     */
    private fun activateProduct(value: ActivationInfo.ActivationProduct, selection: String?, campaign: PegaCampaignContext?) {
        val productId = value.id ?: return
        val type = ProductType.fromString(value.type)
        if (type == ProductType.TARIFF && value.isPostPaid == true) {
            activationEvent.postValue(ChanPlanActivation(productId, campaign))
            return
        }
        requestTask(PegaProductRequest(caller, type?.requestName ?: value.type.orEmpty(), productId,
                campaign?.details?.campaignContactId, selection ?: campaign?.details?.offerName))
                .setResultListener { _, result: ProductResponse ->
                    val product = result.product
                    when {
                        product == null -> menuErrorEvent.postValue(OperationErrorInMenu(result.operationResult, result.statusMessage))
                        product.typeEnum == ProductType.TARIFF -> checkPendingSwap(product, campaign)
                        else -> subscribe(product, campaign)
                    }
                }
                .setErrorListener { _, result: ProductResponse ->
                    menuErrorEvent.postValue(OperationErrorInMenu(result.operationResult, result.statusMessage))
                }
    }

    private fun checkPendingSwap(tariff: Product, campaign: PegaCampaignContext?) {
        requestTask(PendingOrdersRequest(caller))
                .setResultListener { _, _: BaseResponse -> activationEvent.postValue(TariffActivation(tariff, campaign, null)) }
                .setErrorListener { _, result: BaseResponse -> activationEvent.postValue(PendingSwapOperation(false, result)) }
    }

    private fun subscribe(product: Product, campaign: PegaCampaignContext?) {
        subscriptionHelper.subscribe(caller, product, ProductSubscriptionHelper.ProductAction.ADD, false, campaign, object : ProductSubscriptionHelper.ChangeListener {
            override fun onResult(isSuccess: Boolean, data: ProductChangeResponse) {
                val pendingChange = data.pendingChange
                val checkout = data.checkout
                when {
                    pendingChange != null -> activationEvent.postValue(AddonPendingTopupActivation(product, pendingChange))
                    checkout != null -> activationEvent.postValue(AddonCheckoutActivation(product, checkout, campaign))
                    isSuccess -> {
                        successEvent.postValue(OperationSuccess(OperationAction.ACCEPT, product.typeEnum == ProductType.ADDON, data.operationResult))
                        deleteProductNotification()
                    }
                    else -> errorEvent.postValue(OperationError(data.operationResult, data.statusMessage))
                }
            }

            override fun onProductsConflict(addProducts: List<String>, removeProducts: List<String>) {
                errorEvent.postValue(OperationError(null, (addProducts + removeProducts).joinToString()))
            }
        }, false)
    }

    /** The notification has been answered: it leaves the repository. */
    fun deleteProductNotification() {
        notification?.let { repository.deleteNotification(it) }
    }

    override fun onCleared() {
        subscriptionHelper.cancel()
        super.onCleared()
    }

    enum class OperationAction { ACCEPT, REJECT }

    data class OperationSuccess(val operation: OperationAction, val addon: Boolean, val operationResult: ScreenContent?)

    data class OperationError(val operationResult: ScreenContent?, val errorDetails: String?)

    data class OperationErrorInMenu(val operationResult: ScreenContent?, val errorDetails: String?)

    /** What an accepted option starts; NbaDetailFragment opens the matching journey. */
    sealed class Activation

    data class CallActivation(val number: String) : Activation()

    data class UrlActivation(val url: String) : Activation()

    data class CallMeActivation(val branchId: String, val campaign: PegaCampaignContext, val title: String?,
                                val shortDescription2: String?, val longDescription2: String?) : Activation()

    data class PendingSwapOperation(val canSwap: Boolean, val result: BaseResponse?) : Activation()

    data class TariffActivation(val tariff: Product, val campaign: PegaCampaignContext?, val checkout: PaymentScreen?) : Activation()

    data class ChanPlanActivation(val planId: String, val campaign: PegaCampaignContext?) : Activation()

    data class AddonPendingTopupActivation(val product: Product, val pendingChange: PaymentScreen) : Activation()

    data class AddonCheckoutActivation(val product: Product, val checkout: PaymentScreen, val campaign: PegaCampaignContext?) : Activation()
}
