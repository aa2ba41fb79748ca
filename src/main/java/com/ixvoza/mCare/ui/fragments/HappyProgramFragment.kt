/*
 * A screen that shows a banner header, a horizontal carousel of items and an opt-in checkbox
 * gating a button that accepts the rewards offer. setupContent inflates the layout, wires the
 * click and checkbox listeners and starts loading through HappyViewModel. onViewCreated subscribes
 * to the view model's LiveData, whose emissions fill the carousel, hide the shimmer, open a URL,
 * show a confirmation sheet or route a deeplink through HomeActivity. The shimmer and
 * carouselAdapter fields are lateinit and assigned in setupContent, so it must run before any of
 * those observers fire. One-shot results arrive wrapped in ConsumableValue, and each handler acts
 * only when consume() returns a non-null value.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.bindConfirmationSheet
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.CarouselItem
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareCheckBox
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.CarouselAdapter
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.ui.models.HappyViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mva.smapi.addParams
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder
import java.net.URL

class HappyProgramFragment : BannerFragment() {

    private val viewModel: HappyViewModel by viewModels()
    /**
     * Read from the session config once, on first access. When it is null, the button click does
     * nothing.
     */
    private val rewardsUrl: String? by lazy { Session.getInstance().getConfigValue("HAPPY_REWARDS_URL") }

    private lateinit var shimmer: HorizontalScrollView
    private lateinit var carouselAdapter: CarouselAdapter

    override fun setupHeader(bannerImage: ImageView, title: TextView, closeImage: ImageView) {
        // A null or blank image URL leaves the banner and header colours as they were.
        viewModel.imageUrl.observe(viewLifecycleOwner) {
            if (!it.isNullOrBlank()) {
                Glide.with(bannerImage)
                        .asDrawable()
                        .load(ImageLoader.resolveUrl(it))
                        .centerCrop()
                        .addListener(object : RequestListener<Drawable> {
                            // Runs only after a successful load. It turns the title and close icon
                            // white so they stay readable over the image.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                title.setTextColor(
                                    requireContext().resources.getColor(R.color.PALETTE_Vodafone_Neutral_White)
                                )
                                closeImage.setColorFilter(
                                    requireContext().resources.getColor(R.color.PALETTE_Vodafone_Neutral_White)
                                )
                                // Returning false leaves the request unhandled, so Glide still
                                // draws the drawable into bannerImage.
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // On failure the header colours are unchanged. Returning false
                                // lets Glide finish the failed request its usual way.
                                return false
                            }
                        })
                        .into(bannerImage)
            }
        }
    }

    override fun setTitle(title: TextView) {
        title.text = StringUtils.getText("texts.mva10.happy.secondlevel.header.title")
    }

    override fun setupContent(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?) {
        // With attachToRoot true and a non-null parent, inflate returns the parent itself. The
        // findViewById calls below therefore search the parent. They search the inflated layout
        // only when parent is null.
        val view = inflater.inflate(R.layout.fragment_happy_program, parent, true)

        // When no arguments or no "deeplinkParams" entry exist, an empty map is used. It is
        // captured once here and reused for every button click.
        val deeplinkParams = (arguments?.getSerializable("deeplinkParams") ?: HashMap<String, String>())
                as HashMap<String, String>

        view.findViewById<MCareTextView>(R.id.happy_program_short_description)
                .setTextAsHtml("texts.mva10.happy.secondlevel.details.shortdescription")

        // Starts empty; updateCarousel swaps in the items once the view model's carouselItems
        // emits.
        carouselAdapter = CarouselAdapter(listOf())
        view.findViewById<RecyclerView>(R.id.happy_program_carousel).apply {
            adapter = carouselAdapter
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            // Makes a fling settle with one card snapped into place, not stopping between cards.
            LinearSnapHelper().attachToRecyclerView(this)
        }

        shimmer = view.findViewById(R.id.happy_program_shimmer)

        view.findViewById<MCareTextView>(R.id.happy_program_privacy).apply {
            setTextAsHtml("texts.mva10.happy.secondlevel.permission.description")
            setOnClickListener { openTermsAndConditions(it) }
        }

        // Whether the button is enabled at first depends on the layout. After that, onTickChanged
        // keeps it in step with the checkbox.
        val displayButton = view.findViewById<MCareButton>(R.id.happy_program_button)

        displayButton.setOnClickListener {
            onSeeAllClick(displayButton, deeplinkParams, it)
        }

        val happyCheckbox = view.findViewById<MCareCheckBox>(R.id.happy_program_checkbox)
        happyCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            onTickChanged(displayButton, buttonView, isChecked)
        }

        // Only starts the load. The results come back through the LiveData observed in
        // onViewCreated.
        viewModel.loadHomeContent()

        analyticsTracker.trackScreen(
                analyticsTracker.createScreenContextFromEvent(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_VODAFONE_HAPPY_OFFERS
                )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each observer is tied to viewLifecycleOwner, so it stops receiving values once this
        // fragment's view is destroyed.
        viewModel.carouselItems.observe(viewLifecycleOwner, Observer { updateCarousel(it) })
        viewModel.loadingStatus.observe(viewLifecycleOwner, Observer { hideShimmer(it) })
        viewModel.deeplinkUrl.observe(viewLifecycleOwner, Observer { openUrl(it) })
        viewModel.result.observe(viewLifecycleOwner, Observer { showConfirmationDialog(it) })
        viewModel.partnersUrl.observe(viewLifecycleOwner, Observer { openDeeplink(it) })
    }

    private fun openTermsAndConditions(view: View) {
        Link.fromLinkDescriptor(LinkDestination.HAPPY_PROGRAM_TERMS_AND_CONDITIONS)
                .navigateFragment(this)
    }

    private fun onSeeAllClick(
        displayButton: MCareButton,
        deeplinkParams: HashMap<String, String>,
        view: View
    ) {
        // Example: with a configured rewards URL, a click tracks the event and shows loading. It
        // then appends the parameters from addParams and passes the URL and the deeplink map to
        // acceptHappyRewards. The loading state is cleared later in openUrl or
        // showConfirmationDialog.
        rewardsUrl?.let {
            analyticsTracker.trackClick(
                    analyticsTracker.createClickContextFromAction(
                            AnalyticsTracker2.ScreenEvent.CLICK_EVENT_VODAFONE_HAPPY_OFFERS_SEE_ALL
                    )
            )
            showLoading()
            val rewardsUrlWithSession = addParams(URL(it), displayButton.context).toString()
            viewModel.acceptHappyRewards(rewardsUrlWithSession, deeplinkParams)
        }
    }

    private fun onTickChanged(
        displayButton: MCareButton,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // The status sent is "Accepted" when ticked and "Rejected" when unticked. The same flag
        // then enables or disables the button.
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                        AnalyticsTracker2.ScreenEvent.CLICK_EVENT_VODAFONE_HAPPY_OFFERS_TICK,
                        mapOf(
                                AnalyticsTracker2.TrackingKey.CONTEXT_STATUS_VODAFONE_HAPPY to
                                        if (isChecked) "Accepted" else "Rejected"
                        )
                )
        )
        displayButton.isEnabled = isChecked
    }

    /**
     * Any emission hides the shimmer, and the status value is ignored. A failed load therefore
     * hides it just as a successful one does.
     */
    private fun hideShimmer(status: Any?) {
        shimmer.visibility = View.GONE
    }

    private fun openUrl(value: ConsumableValue<String>) {
        // Nothing happens when consume() yields null. Otherwise loading is hidden and the URL is
        // opened as a URL-type menu link.
        value.consume()?.also { url ->
            hideLoading()
            Link.fromPageTypeAndUrl(MenuType.URL, url).navigateFragment(this)
        }
    }

    private fun showConfirmationDialog(value: ConsumableValue<ScreenContent>) {
        // The confirmation sheet is built from the returned ScreenContent. It is shown on the
        // hosting activity under a fixed tag.
        value.consume()?.also { screenContent ->
            hideLoading()
            (ConfirmationQuickActionBuilder().bindConfirmationSheet(screenContent)
                            .build()).showDialogFragment(
                    activity,
                    "CONFIRMATION_QUICK_ACTION_DIALOG_TAG"
            )
        }
    }

    private fun openDeeplink(value: ConsumableValue<String>) {
        value.consume()?.also { deeplink ->
            DeepLinkManager.setPendingLink(Uri.parse(deeplink))
            Intent(activity, HomeActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity back to the front and
                // finishes the activities above it. The intent goes to its onNewIntent instead of
                // creating a new instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("deeplink", deeplink)
            }.also { intent ->
                requireActivity().startActivity(intent)
            }
        }
    }

    private fun updateCarousel(list: List<CarouselItem>) {
        // The whole list is replaced on every emission, not merged with the items already shown.
        carouselAdapter.replaceItems(list)
    }
}
