/*
 * Loads the offer for one product and reports it, or an error, through single-shot LiveData
 * events. initialize must run first: it cancels and replaces the task group and product helper,
 * then stores the product id, section and type. loadOffers takes one of two paths. For tariffs it
 * asks the helper for offers, with listeners that either build a Product from the tariff details
 * response or post a status. For other sections it loads the product list and picks the entry with
 * the stored id. onCleared cancels outstanding work.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.TariffDetailsResponse
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.helpers.ProductService
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class OffersViewModel : ViewModel() {
    private var taskRunner: TaskGroup? = null
    private var productHelper: ProductService? = null

    private var productId: String? = null
    private var offerSection: ProductType? = null
    private var type: String? = null

    // dummy event that indicates start/end of some generic actions
    private val actionEvents = SingleLiveEvent<Any?>()
    val actionEventsLive: LiveData<Any?> get() = actionEvents

    class OffersStatus(val statusCode: ServiceStatus, val message: String?)

    private val offersStatus = SingleLiveEvent<OffersStatus>()
    val offersStatusLive: LiveData<OffersStatus> get() = offersStatus

    // Output
    private val productInfo = SingleLiveEvent<Product?>()
    val productInfoLive: LiveData<Product?> get() = productInfo

    /**
     * Posts null when the list is null or no product has the stored id; failures are turned into a
     * UI message via the session before being posted.
     */
    private val productHelperCallback: ProductService.ProductCallback = object : ProductService.ProductCallback {
        override fun onProducts(products: List<Product>?) {
            productInfo.postValue(products?.find { it.productID == productId })
        }

        override fun onFailure(statusCode: ServiceStatus, message: String?, content: ScreenContent?) {
            offersStatus.postValue(OffersStatus(statusCode, BaseResponse.getUiStatusMessage(Session.getInstance(), statusCode, message, content)))
        }
    }

    private val productInfoCallback = ServiceCallListener<TariffDetailsResponse> { task, result -> onProductInfoResult(task, result)}
    private val responseCallback = ServiceCallListener<BaseResponse> { task, result -> onServiceError(task, result) }


    /**
     * Cancels work of the previous task group and helper before replacing them, so repeated calls
     * start from a fresh group; load calls made before this find productHelper null.
     */
    fun initialize(productId: String?, offerSection: ProductType?, type: String? = null) {
        taskRunner?.cancelAll()
        taskRunner = TaskGroup()
        productHelper?.cancelAll()
        productHelper = ProductService.create(taskRunner)
        this.productId = productId
        this.offerSection = offerSection
        this.type = type
    }

    fun loadOffers(caller: BaseScreen) {
        if (offerSection == ProductType.TARIFF) {
            actionEvents.clear()
            productHelper?.loadOffers(caller, productInfoCallback, responseCallback)
        } else {
            // The clear also runs when the helper is null, because a null result is not equal to
            // true.
            if (productHelper?.loadProducts(caller, offerSection, productId, type, productHelperCallback) != true) {
                // Dummy event used to notify start and stop of the actual loading of offers
                actionEvents.clear()
            }
        }
    }

    private fun onProductInfoResult(task: ServiceCallTask<TariffDetailsResponse>, result: TariffDetailsResponse) {
        val product = Product.fromProductInfoResponse(result)
        // Id and type are overwritten with the values from initialize, the type being the
        // section's response name or null when no section was given.
        product.productID = productId
        product.type = offerSection?.responseName
        productInfo.postValue(product)
    }

    private fun onServiceError(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
        // parse the error message for further use
        val statusMessage = if (result.statusCodeEnum === ServiceStatus.SRV_SERVICE_EXCEPTION)
            Session.getInstance().getStringOrFallback("texts.exception.tariff." + result.statusMessage, "texts.screen.offers.errors.nodata")
        else BaseResponse.getUiStatusMessage(Session.getInstance(), result.statusCodeEnum, result.statusMessage, result.operationResult)

        // dispatch the error message to all observers
        offersStatus.postValue(OffersStatus(result.statusCodeEnum, statusMessage))
    }

    override fun onCleared() {
        taskRunner?.cancelAll()
        productHelper?.cancelAll()
        super.onCleared()
    }

}
