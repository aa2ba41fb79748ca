/*
 * The fragment shows the health plan screen for the benefit status read from its arguments.
 * onViewCreated accepts only ACTIVE or INACTIVE and closes on anything else. For a valid status it
 * tracks a page view, initialises FHCViewModel and observes its LiveData streams. Each handler
 * tags an analytics click with the capitalised status string and then navigates through a Link: a
 * browser page, a WTAI link or a bottom sheet. Most streams carry a ConsumableValue, and a handler
 * acts only when consume() yields content. Separately, data binding renders the layout from the
 * view model, and the header banner and title are filled through the BannerFragment overrides.
 */
package com.ixvoza.mCare.ui.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.databinding.FragmentFhcBinding
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.types.BenefitStatus
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.ui.models.FHCViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.debug.AppLogger

class HealthPlanFragment : BannerFragment() {

    /**
     * The view model is scoped to this fragment through viewModels(), so it survives view
     * recreation within the fragment.
     */
    private val viewModel: FHCViewModel by viewModels()

    /**
     * Called for any carouselEvents emission, whatever its value, so any change reported there
     * closes the screen.
     */
    private fun onSomethingChangedClose() {
        closeFragment()
    }

    private fun openBenefitLink(benefitStatusStr: String, event: ConsumableValue<FHCViewModel.CarouselCard>) {
        // A null result from consume() skips both the tracking and the navigation.
        event.consume()?.let {
            analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_HEALTH_PLAN_CARDS,
                    mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr, TrackingKey.CONTEXT_TITLE to it.category)
                )
            )
            // The card's clickAction is parsed as a URL, and the resulting Link decides where this
            // fragment navigates.
            val link = Link.fromUrl(it.clickAction)
            link.navigateFragment(this)
        }
    }

    private fun openSpecialitiesClick(benefitStatusStr: String) {
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextWithData(
                ScreenEvent.CLICK_EVENT_HEALTH_PLAN_INFO_SUPPORT,
                mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr)
            )
        )
        // The status string is passed on so the sheet receives the same capitalised value used for
        // tracking.
        SpecialitiesBottomSheetFragment.newInstance(benefitStatusStr).showDialogFragment(activity, "FHCSpecialitiesFragment")
    }

    private fun handleActionState(benefitStatusStr: String, event: ConsumableValue<FHCViewModel.CardState>) {
        // Every branch except PlanDetailsButtonActive tracks its own click event before opening
        // externalLink. Campaign and usage cards also add their campaign or title to the context.
        // Active plan details open with no tracking.
        event.consume()?.let { state ->
            when (state) {
                is FHCViewModel.HeaderConsultButton -> {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(
                            ScreenEvent.CLICK_EVENT_HEALTH_PLAN_GO_TO_MY_PLAN,
                            mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr)
                        )
                    )
                    openInBrowser(state.externalLink)
                }
                is FHCViewModel.PlanDetailsButtonInactive -> {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(
                            ScreenEvent.CLICK_EVENT_HEALTH_PLAN_SUBSCRIBE,
                            mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr)
                        )
                    )
                    openInBrowser(state.externalLink)
                }
                is FHCViewModel.PlanDetailsButtonActive -> openInBrowser(state.externalLink)
                is FHCViewModel.CampaignCard -> {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(
                            ScreenEvent.CLICK_EVENT_HEALTH_PLAN_CAMPAIGN,
                            mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr, TrackingKey.CONTEXT_TITLE to state.campaign)
                        )
                    )
                    openInBrowser(state.externalLink)
                }
                is FHCViewModel.UsageCard -> {
                    analyticsTracker.trackClick(
                        analyticsTracker.createClickContextWithData(
                            ScreenEvent.CLICK_EVENT_HEALTH_PLAN_MENUS,
                            mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr, TrackingKey.CONTEXT_TITLE to state.title)
                        )
                    )
                    openInBrowser(state.externalLink)
                }
            }
        }
    }

    private fun callSupport(benefitStatusStr: String, event: ConsumableValue<String>) {
        event.consume()?.let {
            analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_HEALTH_PLAN_CALL_SUPPORT,
                    mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStr)
                )
            )
            // The consumed string becomes the URL of a WTAI-type link, and navigation is performed
            // from this fragment.
            Link.fromPageTypeAndUrl(MenuType.WTAI, it).navigateFragment(this)
        }
    }

    private fun openInBrowser(url: String) {
        // Every external link opened by this fragment goes through the NATIVE_BROWSER page type.
        val link = Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, url)
        link.navigateFragment(this)
    }

    private fun loadBannerImage(bannerImage: ImageView, title: TextView, closeImage: ImageView, url: String?) {
        // With a null or blank URL the banner is not loaded, so the title and close icon keep
        // their layout colours.
        if (url.isNullOrBlank()) return
        Glide.with(bannerImage)
            .load(ImageLoader.resolveUrl(url))
            .centerCrop()
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves failure handling to Glide, and the header colours
                    // stay unchanged.
                    return false
                }

                // Once the banner is shown, header title and close icon switch to white
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    title.setTextColor(requireContext().resources.getColor(R.color.PALETTE_Vodafone_Neutral_White))
                    closeImage.setColorFilter(
                        requireContext().resources.getColor(R.color.PALETTE_Vodafone_Neutral_White)
                    )
                    // Returning false lets Glide still set the drawable into bannerImage after the
                    // colours change.
                    return false
                }
            })
            .into(bannerImage)
    }

    override fun showLoading() {
        (activity as? ActivityBase)?.showLoadingDialog()
    }

    override fun setupContent(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?) {
        // The binding attaches to group because of the true argument. lifecycleOwner is set to the
        // view lifecycle so bound LiveData stops updating when the view is destroyed.
        val binding = FragmentFhcBinding.inflate(layoutInflater, group, true)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
    }

    override fun setupHeader(bannerImage: ImageView, title: TextView, closeImage: ImageView) {
        // Each new URL from headerImage reloads the banner. Observing with viewLifecycleOwner ends
        // the updates along with the view.
        viewModel.headerImage.observe(viewLifecycleOwner) {
            loadBannerImage(bannerImage, title, closeImage, it)
        }
    }

    override fun setTitle(title: TextView) {
        // Any status other than ACTIVE gets the inactive header title.
        if (BenefitStatus.fromString(arguments?.getString("ARG_BENEFIT_STATUS")) == BenefitStatus.ACTIVE) {
            title.text = StringUtils.getText("texts.mva10.fhc.active.header.title")
        } else {
            title.text = StringUtils.getText("texts.mva10.fhc.inactive.header.title")
        }
    }

    override fun hideLoading() {
        (activity as? ActivityBase)?.hideLoadingDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = BenefitStatus.fromString(arguments?.getString("ARG_BENEFIT_STATUS"))
        // Only these two statuses are supported. Anything else logs and closes before any
        // tracking, view model setup or observer registration.
        if (status != BenefitStatus.ACTIVE && status != BenefitStatus.INACTIVE) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "FHC with invalid status")
            closeFragment()
            return
        }
        // capitalize uppercases only the first character, so a value such as "active" becomes
        // "Active".
        val benefitStatusStrCap = arguments?.getString("ARG_BENEFIT_STATUS").toString().capitalize()
        analyticsTracker.trackScreen(
            analyticsTracker.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_HEALTH_PLAN,
                mapOf(TrackingKey.CONTEXT_STATUS_HEALTH_PLAN to benefitStatusStrCap)
            )
        )

        // The view model is initialised with the validated status before any of its streams are
        // observed.
        viewModel.init(status)
        viewModel.carouselEvents.observe(viewLifecycleOwner) { onSomethingChangedClose() }
        viewModel.carouselClick.observe(viewLifecycleOwner) { openBenefitLink(benefitStatusStrCap, it) }
        // Any refresh emission opens the specialities sheet, whatever value it carries.
        viewModel.refresh.observe(viewLifecycleOwner) { openSpecialitiesClick(benefitStatusStrCap) }
        viewModel.planCard.observe(viewLifecycleOwner) { handleActionState(benefitStatusStrCap, it) }
        // The support string from callNumber goes to callSupport, which tracks the click and opens
        // it as a WTAI link.
        viewModel.callNumber.observe(viewLifecycleOwner) { callSupport(benefitStatusStrCap, it) }
    }
}
