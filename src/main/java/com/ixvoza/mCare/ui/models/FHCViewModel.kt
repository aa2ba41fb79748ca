/*
 * Backs a screen whose content depends on whether a BenefitStatus is ACTIVE or INACTIVE. init
 * records the status, starts one carousel request and one image request, and fills the carousel
 * and image LiveData from their results. The post methods each read a config value from Session
 * the first time it is needed. They publish it wrapped in ConsumableValue through planCard or
 * callNumber, and post nothing when the value is null. init must run before benefitStatus or
 * onCarouselCardClickListener is read, since both are lateinit and only init assigns them.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.CarouselItem
import com.ixvoza.mCare.model.requests.AppImageRequest
import com.ixvoza.mCare.model.requests.CarouselRequest
import com.ixvoza.mCare.model.responses.CarouselResponse
import com.ixvoza.mCare.model.types.BenefitStatus
import com.ixvoza.mCare.model.types.CardPlacement
import com.ixvoza.mCare.model.types.PartnerType
import com.ixvoza.mCare.model.types.ServiceBrand
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.CarouselAdapter
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class FHCViewModel : ViewModel() {

    /**
     * Reassigned on every init call, unlike the requests, so it always posts into this instance's
     * carouselClick.
     */
    lateinit var onCarouselCardClickListener: CarouselAdapter.OnCarouselCardClickListener

    lateinit var benefitStatus: BenefitStatus

    /**
     * Doubles as the flag that the carousel request has been started, so later init calls reuse
     * earlier results. It stays null if the status is neither ACTIVE nor INACTIVE, and in that
     * case every init call repeats the image request.
     */
    private var serviceCall: TaskFuture<CarouselResponse>? = null

    /**
     * Each config value is read from Session on first access and kept for the ViewModel's
     * lifetime, so later config changes are not seen here.
     */
    private val activeHeaderConsultUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_ACTIVE_HEADER_CONSULT_URL")}

    private val inactivePlanDetailsUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_INACTIVE_PLANDETAILS_BUTTON_URL") }
    private val activePlanDetailsUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_ACTIVE_PLANDETAILS_BUTTON_URL") }

    private val inactiveUsageFirstUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_INACTIVE_USAGE_FIRST_CARD_URL") }
    private val activeUsageFirstUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_ACTIVE_USAGE_FIRST_CARD_URL") }
    private val activeUsageSecondUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_ACTIVE_USAGE_SECOND_CARD_URL") }

    private val activeCampaignUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_ACTIVE_CAMPAIGN_CARD_URL") }
    private val inactiveCampaignUrl: String? by lazy { Session.getInstance().getConfigValue("FHC_INACTIVE_CAMPAIGN_CARD_URL") }
    private val inactiveSupportNumber: String? by lazy { Session.getInstance().getConfigValue("FHC_INACTIVE_SUPPORT_CALL_NUMBER") }
    private val activeSupportNumber: String? by lazy { Session.getInstance().getConfigValue("FHC_ACTIVE_SUPPORT_CALL_NUMBER") }

    /**
     * Common type for everything posted through planCard, so one observer can branch on the
     * concrete class.
     */
    interface CardState

    private val mutableHeaderImage = MutableLiveData<String>()
    val headerImage: LiveData<String> = mutableHeaderImage
    private val mutableCardImage = MutableLiveData<String>()
    val cardImage: LiveData<String> = mutableCardImage

    private val mutableCarouselItems = MutableLiveData<List<CarouselItem>>()
    val carouselItems: LiveData<List<CarouselItem>> = mutableCarouselItems

    /**
     * Starts true and is set false only by the carousel listeners, on either result or error; the
     * image request never changes it.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData(true)

    private val mutableCarouselEvents = SingleLiveEvent<Any>()
    val carouselEvents: LiveData<Any> = mutableCarouselEvents

    /**
     * The plain MutableLiveData keeps its last value for new observers, and the ConsumableValue
     * wrapper is what the observer receives instead of the bare card.
     */
    private val mutableCarouselClick = MutableLiveData<ConsumableValue<CarouselCard>>()
    val carouselClick: LiveData<ConsumableValue<CarouselCard>> = mutableCarouselClick

    /**
     * Carries no data; postHelpLayout sends Unit and clearRefresh drops it through the event's own
     * clear.
     */
    private val mutableRefresh = SingleLiveEvent<Any>()
    val refresh: LiveData<Any> = mutableRefresh

    private val mutablePlanCard = MutableLiveData<ConsumableValue<CardState>>()
    val planCard: LiveData<ConsumableValue<CardState>> = mutablePlanCard

    private val mutableCallNumber = MutableLiveData<ConsumableValue<String>>()
    val callNumber: LiveData<ConsumableValue<String>> = mutableCallNumber

    fun init(benefitStatus: BenefitStatus) {

        this.benefitStatus = benefitStatus

        // Both requests start only on the first call for this ViewModel.
        if (serviceCall == null) {

            if (benefitStatus == BenefitStatus.INACTIVE) {
                serviceCall = CarouselRequest(
                    ScreenInfo(),
                    PartnerType.FHC_INACTIVE.toString()
                ).requestTask()
                    .setResultListener { task, result ->
                        loading.value = false
                        // A missing carousel becomes an empty list here, for example a null
                        // result.carousel posts listOf() and observers get a non-null list.
                        mutableCarouselItems.value = result.carousel?.carouselItems ?: listOf()
                    }
                    .setErrorListener { task, result ->
                        loading.value = false
                    }

            } else if (benefitStatus == BenefitStatus.ACTIVE) {

                serviceCall = CarouselRequest(
                    ScreenInfo(),
                    PartnerType.FHC_ACTIVE.toString()
                ).requestTask()
                    .setResultListener { task, result ->
                        loading.value = false
                        // The ACTIVE branch has no fallback, so a missing carousel posts null to
                        // carouselItems.
                        mutableCarouselItems.value = result.carousel?.carouselItems
                    }
                    .setErrorListener { task, result ->
                        loading.value = false
                    }
            }

            // header image and cc picture
            AppImageRequest(
                ScreenInfo(),
                ServiceBrand.FHC.toString()
            ).requestTask()
                .setResultListener { _, result ->
                    mutableHeaderImage.value =  result.appImages?.firstOrNull { it.id == CardPlacement.FHC_HEADER_LEVEL_2.toString()}?.filename
                    // Each image is picked by comparing its id with the placement's string form;
                    // if none matches, or appImages is null, null is posted. Both assignments use
                    // value rather than postValue, which LiveData accepts only on the main thread.
                    mutableCardImage.value =  result.appImages?.firstOrNull { it.id == CardPlacement.FHC_CARD_CC.toString()}?.filename
                }
        }

        onCarouselCardClickListener = object : CarouselAdapter.OnCarouselCardClickListener {
            override fun onCarouselCardClick(itemData: CarouselItem?) {
                // A null item, or an item whose clickAction is null, produces no click event.
                val item = itemData ?: return
                item.clickAction?.let {
                    // The caption is resolved through StringUtils.getText and a null result
                    // becomes "", so an item with action "x" and no text posts CarouselCard("x",
                    // "").
                    mutableCarouselClick.postValue(ConsumableValue(CarouselCard(it, StringUtils.getText(item.caption).orEmpty())))
                }
            }
        }
    }

    /**
     * Posts a CampaignCard whose text comes from a fixed key; postValue lets these methods be
     * called from any thread.
     */
    fun postActiveCampaignCard() {
        activeCampaignUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(CampaignCard(it,
                StringUtils.getText("texts.mva10.fhc.active.campaigncard.description") )))}
    }

    fun postInactiveCampaignCard() {
        inactiveCampaignUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(CampaignCard(it,
                StringUtils.getText("texts.mva10.fhc.inactive.campaigncard.description")) ))
        }
    }

    fun postHeaderConsultButton() {
        activeHeaderConsultUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(HeaderConsultButton(it) ))
        }
    }

    /**
     * Support numbers go through callNumber rather than planCard, so they need their own observer.
     */
    fun postActiveSupportCall() {
        activeSupportNumber?.let {
            mutableCallNumber.postValue(ConsumableValue(it))
        }
    }

    fun postInactiveSupportCall() {
        inactiveSupportNumber?.let {
            mutableCallNumber.postValue(ConsumableValue(it))
        }
    }

    fun postActivePlanDetailsButton() {
        activePlanDetailsUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(PlanDetailsButtonActive(it)) )
        }
    }

    fun postInactivePlanDetailsButton() {
        inactivePlanDetailsUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(PlanDetailsButtonInactive(it)) )
        }
    }

    /**
     * Posts a bare signal; the observer of refresh decides what to redraw.
     */
    fun postHelpLayout() {
        mutableRefresh.postValue(Unit)
    }

    fun clearRefresh() {
        mutableRefresh.clear()
    }

    /**
     * The first and second active usage cards use separate config values but post the same
     * UsageCard type. An observer can tell them apart only by link and title.
     */
    fun postActiveUsageFirstCard() {
        activeUsageFirstUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(UsageCard(it,
                StringUtils.getText("texts.mva10.fhc.active.usage.card.first.title"))) )}
    }

    fun postInactiveUsageFirstCard() {
        inactiveUsageFirstUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(UsageCard(it,
                StringUtils.getText("texts.mva10.fhc.inactive.usage.card.first.title")) ))
        }
    }

    fun postActiveUsageSecondCard() {
        activeUsageSecondUrl?.let {
            mutablePlanCard.postValue(ConsumableValue(UsageCard(it,
                StringUtils.getText("texts.mva10.fhc.active.usage.card.second.title"))) )}
    }

    /**
     * These carry only the resolved link or text; which card or button they stand for is shown by
     * the class alone.
     */
    data class PlanDetailsButtonInactive(val externalLink: String) : CardState
    data class PlanDetailsButtonActive(val externalLink: String) : CardState
    /**
     * Not a CardState, so it travels through carouselClick, and category holds the caption text,
     * not a category value.
     */
    data class CarouselCard(val clickAction: String, val category: String)
    data class UsageCard(val externalLink: String, val title: String) : CardState
    data class HeaderConsultButton(val externalLink: String) : CardState
    data class CampaignCard(val externalLink: String, val campaign: String) : CardState

}
