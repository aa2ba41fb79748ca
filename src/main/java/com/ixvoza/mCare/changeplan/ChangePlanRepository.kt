/*
 * Runs the change-plan purchase flow's network requests for eligible products, purchase summary,
 * shopping cart and product order, and publishes each outcome as a Result on its own LiveData.
 * Each fetch method starts its request only when its task field is null. Later calls return the
 * same LiveData without sending again, until cancelTasks clears the field. The task's result and
 * error listeners post into the LiveData, so observers receive values on the main thread. The
 * purchase summary response supplies fisId, which fetchProductOrder then sends, so the summary
 * should succeed before an order is placed.
 */
package com.ixvoza.mCare.changeplan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lorrania.purchase.repositories.PurchaseRepository
import com.lorrania.purchase.repositories.dataextractor.EligibleProductsExtractor
import com.lorrania.purchase.repositories.dataextractor.PurchaseSummaryExtractor
import com.lorrania.purchase.repositories.dataextractor.ShoppingCartExtractor
import com.lorrania.purchase.vo.eligibleproducts.EligibleProductsData
import com.lorrania.purchase.vo.productOrder.ProductOrderData
import com.lorrania.purchase.vo.purchasesummary.PurchaseSummaryData
import com.lorrania.purchase.vo.shoppingCart.ShoppingCartData
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.requests.ShoppingCartSwapRequest
import com.ixvoza.mCare.model.requests.SwapProductOrderRequest
import com.ixvoza.mCare.model.requests.SwapProductsRequest
import com.ixvoza.mCare.model.requests.SwapSummaryRequest
import com.ixvoza.mCare.model.responses.EligibleProductsResponse
import com.ixvoza.mCare.model.responses.EmailResultsResponse
import com.ixvoza.mCare.model.responses.PurchaseSummaryResponse
import com.ixvoza.mCare.model.responses.ShoppingCartResponse
import com.ixvoza.mCare.ui.base.ScreenInfo

class ChangePlanRepository : PurchaseRepository {

    /**
     * A non-null task marks its request as already started; the fetch methods check it so the same
     * request is not sent twice.
     */
    private var eligibleProductsTask: TaskFuture<EligibleProductsResponse>? = null
    private var purchaseSummaryTask: TaskFuture<PurchaseSummaryResponse>? = null
    private var shoppingCartTask: TaskFuture<ShoppingCartResponse>? = null
    private var productOrderTask: TaskFuture<EmailResultsResponse>? = null

    /**
     * Each LiveData is created once and returned on every call, so observers keep receiving later
     * posts for that kind of request.
     */
    private val eligibleProductsLiveData =
        MutableLiveData<Result<EligibleProductsData>>()
    private val purchaseSummaryLiveData =
        MutableLiveData<Result<PurchaseSummaryData>>()
    private val shoppingCartLiveData = MutableLiveData<Result<ShoppingCartData>>()
    private val productOrderLiveData = MutableLiveData<Result<ProductOrderData>>()

    /**
     * Set from the shopping cart response and replayed on repeated fetchShoppingCart calls; it
     * stays empty until a cart with an id arrives.
     */
    private var cartId = ""
    var selectedPlanId = ""
    /**
     * Filled by a successful purchase summary and sent with the product order request; it stays
     * empty if no summary has succeeded.
     */
    private var fisId = ""

    companion object

    // Malformed JSON yields null
    private fun parseChangePlanId(id: String): ChangePlanId? {
        var changePlanId: ChangePlanId? = null
        try {
            // The id is expected to hold a JSON object; callers read planId and campaignContext
            // from the parsed value and fall back to an empty plan id on null.
            changePlanId = Gson().fromJson(id, ChangePlanId::class.java)
        } catch (e: Exception) {
        }
        return changePlanId
    }

    /**
     * Only the first two string items of cartItems are passed to the request.
     */
    override fun <T> fetchShoppingCart(cartItems: List<T>): LiveData<Result<ShoppingCartData>> {
        if (shoppingCartTask == null) {
            // Non-string entries are dropped before indexing, e.g. [7, "A", "B"] gives caId "A"
            // and fisId "B"; missing positions become null. This local fisId comes from the cart
            // items, not from the field set by the purchase summary.
            val stringItems = cartItems.filterIsInstance<String>()
            val caId = stringItems.getOrNull(0)
            val fisId = stringItems.getOrNull(1)
            shoppingCartTask = requestTask(ShoppingCartSwapRequest(ScreenInfo(), caId, fisId))
                .setResultListener { task, result ->

                    val shoppingCartResponse = result as ShoppingCartResponse
                    if (shoppingCartResponse.results != null) {
                        shoppingCartLiveData.postValue(
                            Result.success(
                                ShoppingCartExtractor().invoke(shoppingCartResponse.results!!)
                            )
                        )
                        // Stored after the success post so a later call can answer from it; a null
                        // id is kept as an empty string.
                        cartId = shoppingCartResponse.results!!.id ?: ""
                    } else {
                        shoppingCartLiveData.postValue(Result.failure(ShoppingCartError(shoppingCartResponse)))
                    }
                }
                .setErrorListener { task, result ->
                    val shoppingCartResponse = result as ShoppingCartResponse
                    // Failures reported by the task are cast to the same response type and
                    // wrapped, so observers see a ShoppingCartError in both failure paths.
                    shoppingCartLiveData.postValue(Result.failure(ShoppingCartError(shoppingCartResponse)))
                }
        } else {
            // A cart request was already made, so no new request is sent; observers get the saved
            // cartId flagged with idReceived = true. If the first response has not arrived yet,
            // cartId is still empty.
            shoppingCartLiveData.postValue(
                Result.success(
                    ShoppingCartData(
                        cartId,
                        idReceived = true
                    )
                )
            )
        }
        // Returns at once; the value arrives later through the task's listeners or the cached post
        // above.
        return shoppingCartLiveData
    }

    override fun fetchEligibleProducts(id: String): LiveData<Result<EligibleProductsData>> {
        if (eligibleProductsTask == null) {
            val jsonBody = parseChangePlanId(id)
            eligibleProductsTask = requestTask(
                SwapProductsRequest(
                    ScreenInfo(),
                    jsonBody?.planId ?: "",
                    jsonBody?.campaignContext?.details,
                    jsonBody?.campaignContext?.direction
                )
            )
                .setResultListener { task, result ->
                    val eligibleProductsResponse = result as EligibleProductsResponse
                    eligibleProductsLiveData.postValue(
                        if (eligibleProductsResponse.results?.subCategory.isNullOrEmpty().not()) {
                            Result.success(
                                EligibleProductsExtractor().invoke(eligibleProductsResponse.results!!))
                        } else
                            Result.failure(ProductSelectorError(eligibleProductsResponse))
                    )
                }
                .setErrorListener { task, result ->
                    val eligibleProductsResponse = result as EligibleProductsResponse

                    eligibleProductsLiveData.postValue(Result.failure(ProductSelectorError(eligibleProductsResponse)))

                }
        }
        return eligibleProductsLiveData
    }

    override fun fetchPurchaseSummary(id: String): LiveData<Result<PurchaseSummaryData>> {
        if (purchaseSummaryTask == null) {
            val jsonBody = parseChangePlanId(id)
            purchaseSummaryTask = requestTask(
                SwapSummaryRequest(
                    ScreenInfo(),
                    jsonBody?.planId ?: ""
                )
            )
                .setResultListener { task, result ->
                    val purchaseSummaryResult = result as PurchaseSummaryResponse
                    // A response without results becomes a SummaryError; otherwise the extracted
                    // summary is posted and its fisId is kept for fetchProductOrder.
                    purchaseSummaryLiveData.postValue(if (purchaseSummaryResult.results != null) {
                        val summary = Result.success(
                            PurchaseSummaryExtractor().invoke(
                                purchaseSummaryResult.results!!
                            )
                        )
                        fisId = purchaseSummaryResult.results!!.fisId!!
                        summary
                    } else {
                        Result.failure(SummaryError(purchaseSummaryResult))
                    })
                }
                .setErrorListener { task, result ->
                    val purchaseSummaryResult = result as PurchaseSummaryResponse
                    purchaseSummaryLiveData.postValue(
                        Result.failure(
                            SummaryError(
                                purchaseSummaryResult
                            )
                        )
                    )
                }
        }
        return purchaseSummaryLiveData
    }

    override fun fetchProductOrder(id: String?): LiveData<Result<ProductOrderData>> {
        if (productOrderTask == null) {
            productOrderTask =
                requestTask(SwapProductOrderRequest(ScreenInfo(), id ?: "").apply {
                    fisId = this@ChangePlanRepository.fisId
                })
                    .setResultListener { task, result ->
                        val productOrderResult = result as EmailResultsResponse
                        // On success, the order id goes into ProductOrderData, and the email and
                        // operation result are passed on in extraData under two fixed keys.
                        productOrderLiveData.postValue(if (productOrderResult.results != null) {
                            Result.success(
                                ProductOrderData(
                                    id = productOrderResult.results!!.id,
                                    extraData = hashMapOf(
                                        "PRODUCT_ORDER_EMAIL" to productOrderResult.email!!,
                                        "PRODUCT_ORDER_OPERATION_RESULT_KEY" to productOrderResult.operationResult
                                    )
                                )
                            )
                        } else {
                            Result.failure(ProductOrderException(productOrderResult))
                        })
                    }
                    .setErrorListener { task, result ->
                        val productOrderResult = result as EmailResultsResponse
                        productOrderLiveData.postValue(
                            Result.failure(
                                ProductOrderException(
                                    productOrderResult
                                )
                            )
                        )
                    }
        }
        return productOrderLiveData
    }

    /**
     * Cancels the eligible products, purchase summary and shopping cart requests and clears their
     * task fields, so the next call to each of those fetch methods sends a fresh request.
     */
    fun cancelTasks() {
        eligibleProductsTask?.cancel(true)
        eligibleProductsTask = null
        purchaseSummaryTask?.cancel(true)
        purchaseSummaryTask = null
        shoppingCartTask?.cancel(true)
        shoppingCartTask = null
    }
}
