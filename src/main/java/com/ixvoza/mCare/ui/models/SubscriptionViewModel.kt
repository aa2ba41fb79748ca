/*
 * Holds one product, its type and an optional campaign context, decides how activating that
 * product should go, and reports each outcome to the screen as a one-shot LiveData event. setup
 * must run first: it stores the product and creates the ProductSubscriptionHelper, and until then
 * the add and toggle calls skip their request. startActivation either emits an ActivationAction
 * for the UI to carry out, sends a ProductSubscribeRequest directly, or toggles the subscription
 * through the helper. Helper results come back through listener and are split between operations,
 * installs and cancels. checkPendingSwap works on its own and reports through swaps.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.PaymentScreen
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.requests.PendingOrdersRequest
import com.ixvoza.mCare.model.requests.ProductSubscribeRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ProductChangeResponse
import com.ixvoza.mCare.model.types.ActivationType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class SubscriptionViewModel : ViewModel() {
    
    // region My uses
    
    var subscription: Product? = null
        private set
    
    var productType: ProductType? = null
        private set
    
    var pegaDetails: PegaCampaignContext? = null
        private set
    
    // endregion
    
    // region Internals
    
    private var subscriptionManager : ProductSubscriptionHelper? = null
    
    // endregion
    
    // region Triggers
    
    private val busyTrigger = SingleLiveEvent<Any>()
    /**
     * The cast exposes a read-only LiveData while posting stays private to this class; the same
     * pattern repeats for every trigger below.
     */
    val busy = busyTrigger as LiveData<Any>
    
    private val resetTrigger = SingleLiveEvent<Any>()
    val resetEvents = resetTrigger as LiveData<Any>
    
    private val conflictTrigger = SingleLiveEvent<SubscriptionConflict>()
    val conflicts = conflictTrigger as LiveData<SubscriptionConflict>
    
    private val operationTrigger = SingleLiveEvent<SubscriptionOperation>()
    val operations = operationTrigger as LiveData<SubscriptionOperation>
    
    private val installTrigger = SingleLiveEvent<PaymentScreen>()
    val installs = installTrigger as LiveData<PaymentScreen>
    
    private val cancelTrigger = SingleLiveEvent<PaymentScreen>()
    val cancels = cancelTrigger as LiveData<PaymentScreen>
    
    private val actionTrigger = SingleLiveEvent<ActivationAction>()
    val actions = actionTrigger as LiveData<ActivationAction>
    
    private val swapTrigger = SingleLiveEvent<PendingSwapOperation>()
    val swaps = swapTrigger as LiveData<PendingSwapOperation>
    
    // endregion
    
    // region Objects
    
    private val listener = object : ProductSubscriptionHelper.ChangeListener {
    
        // Passes both lists from the helper through unchanged, so observers of conflicts see them
        // in the helper's order.
        override fun onProductsConflict(problems: MutableList<String>, solutions: MutableList<String>) {
            conflictTrigger.postValue(SubscriptionConflict(problems, solutions))
        }
    
        override fun onResult(success: Boolean, result: ProductChangeResponse) {
            // Branch order matters: a tariff result always posts null, even on failure, so
            // observers of operations must accept null. Only addon results are split further. An
            // addon result with SUCCESS status but no checkout, for example, falls through to
            // SubscriptionOperation(success, result).
            when {
                //if the product who responded is a tariff
                productType == ProductType.TARIFF -> operationTrigger.postValue(null)
                
                //addon responses carrying a pending change or a checkout are handled separately
                subscription?.typeEnum == ProductType.ADDON &&
                    result.statusCodeEnum == ServiceStatus.SRV_PAYMENT_MISSING &&
                    result.pendingChange != null -> installTrigger.postValue(result.pendingChange)
                
                // The tariff branch tests productType, but this one tests the product's own
                // typeEnum, so the two can disagree if setup was given a different type.
                subscription?.typeEnum == ProductType.ADDON &&
                    result.statusCodeEnum == ServiceStatus.SUCCESS &&
                    result.checkout != null -> cancelTrigger.postValue(result.checkout)
                
                else -> operationTrigger.postValue(SubscriptionOperation(success, result))
            }
        }
    }
    
    // endregion
    
    // region Methods
    
    @JvmOverloads
    fun setup(product: Product?, type: ProductType?, pegaDetails: PegaCampaignContext? = null) {
        // Each setup replaces all three fields and builds a new helper, so calling setup again
        // clears any earlier product or context.
        subscription = product
        productType = type
        this.pegaDetails = pegaDetails
        subscriptionManager = ProductSubscriptionHelper()
    }
    
    /**
     * Leaves pegaDetails null through the default argument, which also drops any context set by an
     * earlier setup.
     */
    fun setupWithoutDetails(product: Product?, type: ProductType?) = setup(product, type)
    
    /**
     * Uses the default stealThunder of false.
     */
    fun activate(caller: BaseScreen) = startActivation(caller)
    
    fun startActivation(
        caller: BaseScreen = ScreenInfo(),
        stealThunder: Boolean = false
    ) {
        // Copies the mutable property into a local so the null check smart-casts for the rest of
        // the method.
        val subscription = subscription
        
        if (subscription != null) {
            when {
                // A tariff yields VDF_SITE only when its activation type parses to VDF_MOBILE_SITE
                // and detailActivationType is non-empty; VDF_MOBILE_SITE with an empty detail
                // yields TARIFF_CHANGE. Tariffs never send a request from here.
                productType == ProductType.TARIFF -> if (ActivationType.VDF_MOBILE_SITE == ActivationType.fromString(subscription.activationType) &&
                    subscription.detailActivationType?.isNotEmpty() == true) {
                    actionTrigger.postValue(ActivationAction.VDF_SITE)
                } else {
                    actionTrigger.postValue(ActivationAction.TARIFF_CHANGE)
                }
                
                else -> when (subscription.characteristics?.activationTypeEnum) {
                    ActivationType.URL -> actionTrigger.postValue(ActivationAction.URL)
                    ActivationType.VDF_MOBILE_SITE -> actionTrigger.postValue(ActivationAction.VDF_SITE)
                    // CPREAL and RBTREAL bypass the helper, so listener's install and cancel
                    // routing never applies to them.
                    ActivationType.CPREAL -> executeRequest(caller)
                    ActivationType.RBTREAL -> executeRequest(caller)
                    ActivationType.IVR -> actionTrigger.postValue(ActivationAction.IVR)
                    ActivationType.CALL_ME, ActivationType.CALL_ME_BYSIDE -> actionTrigger.postValue(ActivationAction.CALL_ME)
                    ActivationType.FORM -> actionTrigger.postValue(ActivationAction.FORM)
                    else -> toggleSubscription(caller, stealThunder)
                }
            }
        }
    }
    
    @JvmOverloads
    fun addSubscription(caller: BaseScreen, stealThunder: Boolean = false) {
        // busyTrigger is cleared before the helper is called, as in every request path here.
        busyTrigger.clear()
        // Always asks for ADD, whatever the product's current subscription state.
        subscriptionManager?.executeAddonRequest(caller, subscription, ProductSubscriptionHelper.ProductAction.ADD, stealThunder, pegaDetails, listener, true)
    }
    
    fun toggleSubscription(caller: BaseScreen = ScreenInfo(), stealThunder: Boolean = false) {
        subscription?.let {
            busyTrigger.clear()
            // A subscribed product is removed and an unsubscribed one is added, so repeated calls
            // alternate.
            val action = if (it.isSubscribed()) ProductSubscriptionHelper.ProductAction.DELETE else ProductSubscriptionHelper.ProductAction.ADD
            subscriptionManager?.subscribe(caller, it, action, stealThunder, pegaDetails, listener, false)
            // resetTrigger is cleared only after the request has been handed to the helper.
            resetTrigger.clear()
        }
    }

    /**
     * Sends the subscribe request itself and maps its result and error callbacks straight to
     * operations, without the addon splitting done in listener.
     */
    private fun executeRequest(caller: BaseScreen) {
        subscription?.let {
            busyTrigger.clear()
            requestTask(ProductSubscribeRequest(caller)) {
                // Inside this block the receiver is the request, so productId and productType here
                // set request fields and shadow the ViewModel's own productType.
                productId = it.productID
                // If the type has no requestName, the request's productType stays null.
                productType = it.typeEnum.requestName?.toUpperCase()
                // The qualified this reaches the ViewModel's pegaDetails, because the block
                // receiver is the request.
                this@SubscriptionViewModel.pegaDetails?.details?.let { setPegaDetails(it) }
            }.setErrorListener(object : ServiceCallTask.ServiceCallListener<ProductChangeResponse> {
                override fun onServiceCallResult(serviceTask: ServiceCallTask<ProductChangeResponse>, result: ProductChangeResponse) {
                    val r = result as ProductChangeResponse
                    // Errors still carry the response, so observers can read its details when
                    // isSuccess is false.
                    operationTrigger.postValue(SubscriptionOperation(isSuccess = false,  result = r))
                }
            }).setResultListener(object : ServiceCallTask.ServiceCallListener<ProductChangeResponse> {
                override fun onServiceCallResult(serviceTask: ServiceCallTask<ProductChangeResponse>, result: ProductChangeResponse) {
                    val r = result as ProductChangeResponse
                    operationTrigger.postValue(SubscriptionOperation(isSuccess = true,  result = r))
                }
            })

            resetTrigger.clear()
        }
    }
    
    // endregion
    
    // region Internal methods
    
    override fun onCleared() {
        // Stops the helper before the ViewModel is torn down, so its callbacks do not keep posting
        // events afterward.
        subscriptionManager?.cancel()
        super.onCleared()
    }
    
    //endregion
    
    //region PENDING SWAP
    
    fun checkPendingSwap(caller: BaseScreen) {
        // Sends a pending-orders request on every call, with no setup needed; it reads no product
        // state.
        requestTask(PendingOrdersRequest(caller))
            // Handle Results
            .setResultListener(object: ServiceCallTask.ServiceCallListener<BaseResponse> {
                override fun onServiceCallResult(serviceTask: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                    // A successful response maps to canSwap true.
                    swapTrigger.postValue(PendingSwapOperation(true, result))
                }
            })
            .setErrorListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
                override fun onServiceCallResult(serviceTask: ServiceCallTask<BaseResponse>, result: BaseResponse) {
                    // An error maps to canSwap false but still passes the response along.
                    swapTrigger.postValue(PendingSwapOperation(false, result))
                }
            })
    }
    
    //endregion
    
    // region Types
    
    enum class ActivationAction {
        /**
         * Each value tells the UI which activation flow to open; none of them sends a network
         * request from this class.
         */
        TARIFF_CHANGE,
        IVR,
        CALL_ME,
        FORM,
        VDF_SITE,
        URL
    }
    
    /**
     * Carries the helper's problem and solution lists as received.
     */
    data class SubscriptionConflict(val problems: List<String>, val solutions: List<String>)
    
    /**
     * result is null for tariff outcomes, because listener posts null in that case rather than an
     * instance.
     */
    data class SubscriptionOperation(val isSuccess: Boolean = false, val result: ProductChangeResponse? = null)
    
    /**
     * canSwap reflects only whether the request took the result or the error path.
     */
    data class PendingSwapOperation(val canSwap: Boolean = false, val result: BaseResponse? = null)
    
    // endregion
    
}
