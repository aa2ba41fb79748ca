/*
 * Drives a rewards home screen and its consent flow. loadHomeContent starts two independent
 * requests, one filling the carousel and one the header image URL. acceptHappyRewards starts a
 * chain of nested callbacks: accepting the HAPPY consent triggers a PARTNERS permission request.
 * If that returns true, an authentication context request follows and its success publishes a
 * rewards URL in deeplinkUrl; otherwise a partners overlay deep link goes to partnersUrl. Errors
 * along the chain land in result. Each one-shot output is wrapped in ConsumableValue so an
 * observer can take it once.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.CarouselItem
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AppImageRequest
import com.ixvoza.mCare.model.requests.AuthenticationContextRequest
import com.ixvoza.mCare.model.requests.CarouselRequest
import com.ixvoza.mCare.model.requests.PermissionRequest3
import com.ixvoza.mCare.model.requests.PermissionRequest2
import com.ixvoza.mCare.model.responses.AppImagesResponse
import com.ixvoza.mCare.model.responses.AuthenticationResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.BooleanValueResponse
import com.ixvoza.mCare.model.responses.CarouselResponse
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.model.types.CardPlacement
import com.ixvoza.mCare.model.types.ConsentAction
import com.ixvoza.mCare.model.types.ConsentType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.PartnerType
import com.ixvoza.mCare.model.types.ServiceBrand
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.fragments.DirectDebitUrlBuilder
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class HappyViewModel : ViewModel() {
    private val mutableImageUrl: MutableLiveData<String> = MutableLiveData()

    val imageUrl: LiveData<String>
        get() = mutableImageUrl

    private val mutableCarouselItems = MutableLiveData<List<CarouselItem>>()

    val carouselItems: LiveData<List<CarouselItem>>
        get() = mutableCarouselItems

    private val loadingState = SingleLiveEvent<Any>()
    val loadingStatus: LiveData<Any> get() = loadingState


    private val mutableDeeplinkUrl = MutableLiveData<ConsumableValue<String>>()

    val deeplinkUrl: LiveData<ConsumableValue<String>>
        get() = mutableDeeplinkUrl

    private val mutableResult: MutableLiveData<ConsumableValue<ScreenContent>> = MutableLiveData()

    val result: LiveData<ConsumableValue<ScreenContent>> get() = mutableResult

    private val mutablePartnersUrl = MutableLiveData<ConsumableValue<String>>()
    val partnersUrl: LiveData<ConsumableValue<String>> get() = mutablePartnersUrl

    fun loadHomeContent() {
        CarouselRequest(ScreenInfo(), PartnerType.HAPPY.toString())
                .requestTask()
                .setResultListener { _, result ->
                    run {
                        result as CarouselResponse
                        // The loading event is cleared on both success and error, so the spinner
                        // ends either way.
                        loadingState.clear()
                        // A missing carousel yields an empty list, so observers always get a
                        // non-null list.
                        mutableCarouselItems.value = result.carousel?.carouselItems ?: emptyList()
                    }
                }
                .setErrorListener { _, result ->
                    result as CarouselResponse
                    loadingState.clear()
                }

        AppImageRequest(ScreenInfo(), ServiceBrand.HAPPY.toString())
                .requestTask()
                .setResultListener { _, result ->
                    result as AppImagesResponse
                    // Only the image whose id matches the level 2 header placement is used; with
                    // no match or a null filename, imageUrl keeps its previous value.
                    result.getAppImages()?.firstOrNull { it.id == CardPlacement.HAPPY_HEADER_LEVEL_2.toString() }?.filename?.let { mutableImageUrl.value = it }
                }
    }

    fun acceptHappyRewards(happyRewardsUrl: String, deeplinkParams: HashMap<String, String>) {

        // First step of the consent chain; success continues in HappyAcceptCallback, and an error
        // publishes its operationResult in result.
        PermissionRequest2(ScreenInfo(), ConsentType.HAPPY, ConsentAction.ACCEPT)
                .requestTask()
                .setResultListenerWithRetention(HappyAcceptCallback(deeplinkParams, this, happyRewardsUrl), true)
                .setErrorListener { _, result -> mutableResult.value = ConsumableValue(result.operationResult) }
    }

    /**
     * The nested callbacks keep a reference to the view model and write its private LiveData
     * fields directly, which Kotlin allows for nested classes.
     */
    private class HappyPartnersCallback(
            private val deeplinkParams: HashMap<String, String>,
            private val viewModel: HappyViewModel,
            private val happyRewardsUrl: String)
        : ServiceCallTask.ServiceCallListener<BooleanValueResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<BooleanValueResponse>, result: BooleanValueResponse) {
            result as BooleanValueResponse

            // Both false and null take the else branch and open the partners overlay instead.
            if (result.value == true)
                AuthenticationContextRequest(ScreenInfo(), CampaignType.HAPPY.toString())
                        .requestTask()
                        .setResultListenerWithRetention(HappyDeeplinkCallback(viewModel, happyRewardsUrl, deeplinkParams), true)
                        .setErrorListener(HappyFetchCallback(viewModel))
            else {
                // Example: params {a=1, b=2} turn the base link into base?a=1&b=2, in the
                // HashMap's iteration order; an empty map leaves the base link unchanged.
                var buildUrl = DeepLinkManager.buildDeepLink(MenuType.PAGE, LinkDestination.HAPPY_PROGRAM_PARTNERS_OVERLAY.label)
                if (deeplinkParams.isNotEmpty()) {
                    var isFirstParam = true
                    for (p in deeplinkParams.entries) {
                        // The first entry is joined with "?" and every later one with "&".
                        buildUrl += if (isFirstParam) {
                            isFirstParam = false
                            "?${p.key}=${p.value}"
                        } else "&${p.key}=${p.value}"
                    }
                }
                viewModel.mutablePartnersUrl.value = ConsumableValue(buildUrl)
            }
        }
    }

    private class HappyAcceptCallback(
            private val deeplinkParams: HashMap<String, String>,
            private val viewModel: HappyViewModel,
            private val happyRewardsUrl: String)
        : ServiceCallTask.ServiceCallListener<BaseResponse> {

        /**
         * The accept response is not inspected, so any successful accept moves on to the PARTNERS
         * permission request.
         */
        override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
            PermissionRequest3(ScreenInfo(), ConsentType.PARTNERS)
                    .requestTask()
                    .setResultListenerWithRetention(HappyPartnersCallback(deeplinkParams, viewModel, happyRewardsUrl), true)
                    .setErrorListener(HappyResultCallback(viewModel))
        }
    }

    /**
     * Handles errors of the PARTNERS permission request by publishing the response's
     * operationResult.
     */
    private class HappyResultCallback(private val viewModel: HappyViewModel) : ServiceCallTask.ServiceCallListener<BooleanValueResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<BooleanValueResponse>, result: BooleanValueResponse) {
            result as BooleanValueResponse
            viewModel.mutableResult.value = ConsumableValue(result.operationResult)
        }
    }

    private class HappyDeeplinkCallback(
            private val viewModel: HappyViewModel,
            private val happyRewardsUrl: String,
            private val deeplinkParams: HashMap<String, String>)
        : ServiceCallTask.ServiceCallListener<AuthenticationResponse> {

        /**
         * The response body is unused; the URL comes only from happyRewardsUrl and the deeplink
         * parameters.
         */
        override fun onServiceCallResult(task: ServiceCallTask<AuthenticationResponse>, result: AuthenticationResponse) {
            result as AuthenticationResponse
            viewModel.mutableDeeplinkUrl.value = ConsumableValue(DirectDebitUrlBuilder.buildUrl(happyRewardsUrl, deeplinkParams))
        }
    }

    /**
     * Handles errors of the authentication context request, publishing its operationResult in
     * result like the other error paths.
     */
    private class HappyFetchCallback(private val viewModel: HappyViewModel) : ServiceCallTask.ServiceCallListener<AuthenticationResponse> {

        override fun onServiceCallResult(task: ServiceCallTask<AuthenticationResponse>, result: AuthenticationResponse) {
            result as AuthenticationResponse
            viewModel.mutableResult.value = ConsumableValue(result.operationResult)
        }
    }
}
