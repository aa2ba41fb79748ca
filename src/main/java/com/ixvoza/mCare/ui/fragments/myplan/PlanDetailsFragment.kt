/*
 * Shows the details of the session's current tariff. An OffersViewModel loads the product for the
 * tariff id stored in the arguments, and its LiveData drives the loading state, an error dialog,
 * or binding of titles, HTML descriptions, characteristics and a banner. A sticky action button is
 * chosen from the user group profile, and its text key is published to an activity-scoped
 * TextKeyViewModel. When a matching key comes back from that model, the button is clicked. The
 * call-me flow runs through a CallMeViewModel that is configured once the product arrives; its
 * events open the number dialog, a confirmation dialog, the scheduling screen, the final screen or
 * an error dialog.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.OmnitureScreenTrack
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TealiumTrackName
import com.ixvoza.mCare.analytics.TrackingPairList
import com.ixvoza.mCare.extensions.setMessageKey
import com.ixvoza.mCare.extensions.setNegativeButton
import com.ixvoza.mCare.extensions.setPositiveButton
import com.ixvoza.mCare.extensions.setTitleKey
import com.ixvoza.mCare.extensions.toStyledText
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.TariffCharacteristic
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.BrowserActivity
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.MCareWebView
import com.ixvoza.mCare.ui.fragments.showCallMeDialog
import com.ixvoza.mCare.ui.fragments.CallMeFinalFragment
import com.ixvoza.mCare.ui.fragments.CallMeSchedulingMenuFragment
import com.ixvoza.mCare.ui.fragments.OperationEndMenuFragment
import com.ixvoza.mCare.ui.helpers.CallMeContextFactory
import com.ixvoza.mCare.ui.helpers.CharacteristicAdapter
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.ui.models.CallMeViewModel
import com.ixvoza.mCare.ui.models.OffersViewModel
import com.ixvoza.mCare.ui.models.TextKeyViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.Session
import java.util.ArrayList
import com.ixvoza.mCare.model.DayTimestamps
import com.ixvoza.mCare.model.TextValuePair
import java.util.HashMap

class PlanDetailsFragment : MyPlanBaseFragment() {

    companion object {

        private const val ARG_PRODUCT_ID = "ARG_PRODUCT_ID"

        /**
         * Stores the session settings' tariffID under ARG_PRODUCT_ID; when settings are absent the
         * stored value is null, and setupViewModels passes that null on to initialize.
         */
        fun newInstance(session: Session): PlanDetailsFragment {
            val fragment = PlanDetailsFragment()
            val args = Bundle()
            args.putString(ARG_PRODUCT_ID, session.settings?.tariffID)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Scoped to this fragment in setupViewModels; emits refresh, product and failure-status events
     * that drive the loading, binding and error-dialog paths.
     */
    private var tariffViewModel: OffersViewModel? = null
    /**
     * Set only in setupDetailsViewModel once a product has loaded; until then it is null, and
     * requestCallMeForTariffs quietly does nothing.
     */
    private var detailsViewModel: CallMeViewModel? = null

    /**
     * Reset to the top with no fling on every visibility change.
     */
    private var scrollView: NestedScrollView? = null
    /**
     * Hidden action button whose tag holds the text key of the action it currently runs;
     * showStickyButton and hideStickyButton keep the tag, listener and visibility in step.
     */
    private var stickyButton: View? = null

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {

        // With attachToRoot set to true, inflate returns the container itself, so
        // contentFrameLayout is the container passed in.
        val view = inflater.inflate(R.layout.fragment_my_plan_page_details, container, true)
        contentFrameLayout = view as FrameLayout

        scrollView = contentFrameLayout.findViewById<View>(R.id.nestedScrollView) as NestedScrollView
        stickyButton = contentFrameLayout.findViewById(R.id.stickyHiddenButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before loadOffers so that the refresh, product and status
        // events it emits reach this fragment.
        setupViewModels()
        observeActivityTag()

        tariffViewModel?.loadOffers(this)
    }

    private fun setupViewModels() {
        val productId = arguments?.getString(ARG_PRODUCT_ID)
        // The view model lives in this fragment's store and survives view recreation, while each
        // observer is tied to the view lifecycle and is removed with the view.
        tariffViewModel = ViewModelProviders.of(this).get(OffersViewModel::class.java).apply {
            initialize(productId, ProductType.TARIFF)
            actionEventsLive?.observe(viewLifecycleOwner, Observer { onTariffRefresh() })
            productInfoLive?.observe(viewLifecycleOwner, Observer { onTariffLoaded(it) })
            offersStatusLive?.observe(viewLifecycleOwner, Observer { onTariffLoadFailed(it) })
        }
    }

    private fun onTariffRefresh() {
        showLoading()
    }

    /**
     * Loading is hidden in every case; a null product leaves the layout unbound and the call-me
     * view model unset.
     */
    private fun onTariffLoaded(item: Product?) {
        hideLoading()
        if (item != null) {
            setupDetailsViewModel(item)
            bindTariffDetails(item)
        }
    }

    /**
     * Chooses the title and message from the status code. SUCCESS here means the call worked but
     * returned no tariff, so it gets the warning title and the no-available-tariffs text.
     * SRV_SERVICE_EXCEPTION also gets the warning title but shows status.message. Any other code
     * shows the error title with status.message.
     */
    private fun onTariffLoadFailed(status: OffersViewModel.OffersStatus?) {
        hideLoading()
        if (status != null) {
            val session = Session.getInstance()

            val builder = MCareDialog.MCareDialogBuilder(context).apply {
                val titleKey = when (status.statusCode) {
                    ServiceStatus.SRV_SERVICE_EXCEPTION,
                    ServiceStatus.SUCCESS -> "texts.warning.title"
                    else ->
                        "texts.error.title"
                }

                val message = if (status.statusCode == ServiceStatus.SUCCESS) {
                    Session.getInstance().getStringOrFallback(
                        "texts.addons.noavailabletariffs",
                        "texts.screen.offers.errors.nodata"
                    )
                } else {
                    status.message
                }

                setTitleKey(titleKey).setMessage(message)
                setPositiveButton(
                    "texts.inapp.ok",
                    R.string.texts_inapp_ok,
                    DismissDialogListener
                )
                    .setCancelable(true)
            }

            // The dialog can be closed by its OK button, by back, or by a touch outside it.
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    //region Set TextKey from TextKeyViewModel
    private var activityViewModel: TextKeyViewModel? = null

    /**
     * Uses the activity's view model store, so the selected key is shared with the host activity
     * and with any other fragment that reads the same TextKeyViewModel.
     */
    private fun observeActivityTag() {
        activityViewModel = ViewModelProviders.of(requireActivity()).get(
            TextKeyViewModel::class.java
        )
        activityViewModel?.selectedText?.observe(viewLifecycleOwner, Observer { onActivityTagChanged(it) })
    }

    /**
     * Clicks the sticky button only if it is visible and its tag equals the selected key. For
     * example, selecting "texts.screen.offersandextras.find.other.tariffs" while that button shows
     * runs openOtherTariffs, whereas a key for another action or a hidden button is ignored.
     */
    private fun onActivityTagChanged(tag: String?) {
        if (tag != null) {
            stickyButton?.apply {
                if (visibility == View.VISIBLE && tag == this.tag) {
                    performClick()
                }
            }
        }
    }
    //endregion

    //region Setup Plan Details UI
    @Suppress("UNCHECKED_CAST")
    private fun bindTariffDetails(product: Product) {

        (contentFrameLayout.findViewById<View>(R.id.planDetailsMainTitle) as? TextView)?.apply {
            // Each block below looks up one view and sets it to GONE when its source text or URL
            // is null or blank. No block here sets these views visible again, so a later product
            // cannot reveal a view that an earlier bind hid.
            val tariffDetails = product.tariffDetails
            val mainTitle = tariffDetails?.mainTitle
            if (!mainTitle.isNullOrBlank()) {
                text = mainTitle.toStyledText()
            } else {
                visibility = View.GONE
            }
        }

        (contentFrameLayout.findViewById<View>(R.id.planDetailsMainDescription) as? MCareWebView)?.apply {

            // When tariffDetails exists, its mainDescription is used even if blank, in which case
            // the view is hidden. Only when tariffDetails is null is a non-blank shortDescription
            // wrapped in bold tags.
            val description = if (product.tariffDetails != null) {
                product.tariffDetails!!.mainDescription
            } else if (!product.shortDescription.isNullOrBlank()) "<b>${product.shortDescription}</b>" else null

            if (!description.isNullOrBlank()) {
                isFocusable = false
                setLayerType(WebView.LAYER_TYPE_NONE, null)
                loadHtmlDescription(this, description)

                // Every link tap inside the description goes to this fragment's link handling
                // instead of loading in place.
                setOnShouldOverrideUrlLoadingListener { view, url -> handleMainDescriptionLink(view, url) }
            } else {
                visibility = View.GONE
            }
        }

        (contentFrameLayout.findViewById<View>(R.id.planDetailsCharacteristics) as? RecyclerView)?.apply {
            // Keeps only characteristics that have both a non-blank icon URL and a non-blank text
            // key; a null or empty result hides the list.
            val characteristics = product.tariffDetails?.characteristics?.filter {
                !it.iconUrl.isNullOrBlank() && !it.textKey.isNullOrBlank()
            } as? ArrayList<TariffCharacteristic>

            if (characteristics?.isNotEmpty() == true) {
                adapter = CharacteristicAdapter(characteristics)
                // The spacing decoration is added only on the first bind, so repeated product
                // loads do not stack extra spacing.
                if (itemDecorationCount == 0) {
                    addItemDecoration(CharacteristicAdapter.SpacingItemDecoration(context))
                }
            } else {
                visibility = View.GONE
            }
        }

        (contentFrameLayout.findViewById<View>(R.id.planDetailsSupplementaryDescription) as? MCareWebView)?.apply {

            // Unlike the main description there is no bold fallback: without tariffDetails,
            // longDescription is used as it is.
            val description = if (product.tariffDetails != null) {
                product.tariffDetails!!.supplementaryDescription
            } else {
                product.longDescription
            }

            if (!description.isNullOrBlank()) {
                isFocusable = false
                setLayerType(WebView.LAYER_TYPE_NONE, null)
                loadHtmlDescription(this, description)

                setOnShouldOverrideUrlLoadingListener { view, url -> handleSupplementaryLink(view, url) }
            } else {
                visibility = View.GONE
            }
        }

        (contentFrameLayout.findViewById<View>(R.id.planDetailsBannerView) as? ImageView)?.apply {

            // bannerUrl takes priority, and productImageUrl is used only when tariffDetails or its
            // bannerUrl is null. A blank, non-null bannerUrl is not replaced, so it hides the
            // banner.
            val imageUrl = product.tariffDetails?.bannerUrl ?: product.productImageUrl
            if (!imageUrl.isNullOrBlank()) {
                val imageLoader = ImageLoader.with(requireContext(), Session.getInstance()).loadDeprecated(imageUrl)
                imageLoader.into(this)
            } else {
                visibility = View.GONE
            }
        }

        (contentFrameLayout.findViewById<View>(R.id.planDetailsExtraTitle) as? TextView)?.apply {
            val tariffDetails = product.tariffDetails
            val extraTitle = tariffDetails?.extraTitle
            if (!extraTitle.isNullOrBlank()) {
                text = extraTitle.toStyledText()
            } else {
                visibility = View.GONE
            }
        }

        (contentFrameLayout.findViewById<View>(R.id.planDetailsExtraDescription) as? MCareWebView)?.apply {
            val tariffDetails = product.tariffDetails
            val extraDescription = tariffDetails?.extraDescription
            if (!extraDescription.isNullOrBlank()) {
                // Disable focus
                isFocusable = false
                setLayerType(WebView.LAYER_TYPE_NONE, null)
                loadHtmlDescription(this, extraDescription)

                setOnShouldOverrideUrlLoadingListener { view, url -> handleExtraDescriptionLink(view, url) }
            } else {
                // Unlike the other blocks, this one hides the surrounding container rather than
                // just the web view.
                contentFrameLayout.findViewById<View?>(R.id.planDetailsExtraDescriptionContainer)?.apply {
                    visibility = View.GONE
                }
            }
        }

        // showTariffActionButton also shows or hides the sticky button as a side effect, so the
        // spacer is visible exactly when an action button was shown.
        contentFrameLayout.findViewById<View?>(R.id.planDetailsButtonSpace)?.apply {
            visibility = if (showTariffActionButton()) View.VISIBLE else View.GONE
        }
    }

    /**
     * All three link handlers parse the URL into a Link, open it and return true, which consumes
     * the load so the web view never navigates itself.
     */
    private fun handleExtraDescriptionLink(view: WebView, url: String): Boolean {
        val link = Link.fromUrl(url)
        openLink(link)
        return true
    }

    private fun handleMainDescriptionLink(view: WebView, url: String): Boolean {
        val link = Link.fromUrl(url)
        openLink(link)
        return true
    }

    private fun handleSupplementaryLink(view: WebView, url: String): Boolean {
        val link = Link.fromUrl(url)
        openLink(link)
        return true
    }
    //endregion

    //region Sticky Button
    private fun showStickyButton(textKey: String, listener: View.OnClickListener) {
        // The tag keeps the text key for onActivityTagChanged to match. updateStickyTag publishes
        // the key at once if this page is currently visible and resumed.
        stickyButton?.apply {
            tag = textKey
            setOnClickListener(listener)
            visibility = View.VISIBLE

            updateStickyTag()
        }
    }

    private fun updateStickyTag() {
        // Publishes only while this page is both user-visible and resumed, so a page that is not
        // showing does not overwrite the activity's selected key.
        if (userVisibleHint && isResumed && stickyButton?.visibility == View.VISIBLE && stickyButton?.tag != null) {
            activityViewModel?.selectTextKey(stickyButton!!.tag.toString())
        }
    }
    //endregion

    //region Tariff CTA Button
    private fun showTariffActionButton(): Boolean {
        // Checked in order: a flex profile wins over any action type. Otherwise SEE_MORE_TARIFFS
        // or CALL_ME_FOR_MORE_TARIFFS selects the button. A null profile or any other type hides
        // the button and returns false.
        val displayProfile = Session.getInstance().userGroup
        if (displayProfile != null && displayProfile.isFlexProfile) {
            showStickyButton("texts.screen.mytariff.myyoucombination") { openFlexProducts() }
            return true
        } else if (displayProfile?.myTariffActionTypeEnum === com.ixvoza.mCare.model.types.TariffRequestType.SEE_MORE_TARIFFS) {
            showStickyButton("texts.screen.offersandextras.find.other.tariffs") { openOtherTariffs() }
            return true
        } else if (displayProfile?.myTariffActionTypeEnum === com.ixvoza.mCare.model.types.TariffRequestType.CALL_ME_FOR_MORE_TARIFFS) {
            showStickyButton("texts.screen.offersandextras.callme.other.tariffs") { requestCallMeForTariffs() }
            return true
        } else {
            hideStickyButton()
            return false
        }
    }

    private fun openFlexProducts() {
        // The target URL comes from the MY_PRODUCTS_AND_SERVICES_FLEX_URL config value, and the
        // extras carry the browser title and the tariff page-view name for tracking.
        val link = Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, Session.getInstance().getConfigValue("MY_PRODUCTS_AND_SERVICES_FLEX_URL"))
        var args = Bundle().apply {
            putString(BrowserActivity.titleKey, StringUtils.getText("texts.webviews.tariffs.flex"))
            putString("TealiumUDL.extra.view", TealiumTrackName.PAGE_VIEW_TARIFF.value)
        }
        openLink(link, args)
    }

    private fun openOtherTariffs() {

        // Action Analytics
        analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_MY_TARIFF_SEE_MORE_TARIFF)?.also {
            analyticsTracker.trackClick(it, this)
        }

        val link = Link.fromLinkDescriptor(LinkDestination.TARIFF_HOME)
        val argsBundle = Bundle().apply {
            // Passes the screen name to track for the destination page.
            putString("omnitureTrackScreen", "offers and extras - my tariff - other tariffs")
        }

        openLink(link, argsBundle)
    }

    private fun requestCallMeForTariffs() {
        // Action Analytics
        analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_MY_TARIFF_CALL_ME)?.also {
            analyticsTracker.trackClick(it, this)
        }

        detailsViewModel?.apply {
            // Because apply is inline, this return exits requestCallMeForTariffs entirely, so
            // callMeNow below is not reached when the session has no settings.
            val accountPlan = Session.getInstance().settings ?: return
            val description =
                Session.getInstance().getConfigValue("MY_TARIFF_BUTTON_TYPE_CALL_ME_FOR_MORE_TARIFFS")
            // prepare receives a context built from the session's account plan and the configured
            // button text, not the product-based context given to configure.
            val context = CallMeContextFactory.createFromAccountPlan(null, accountPlan, description)

            prepare(context)
        }

        // The outcome arrives through the events observed in setupDetailsViewModel.
        detailsViewModel?.callMeNow(this)
    }

    private fun hideStickyButton() {
        // Clearing the listener as well as hiding the button stops a stale action from running
        // through performClick in onActivityTagChanged.
        stickyButton?.apply {
            tag = ""
            setOnClickListener(null)
            visibility = View.GONE
        }
    }
    //endregion

    //region Setup HTML
    private fun loadHtmlDescription(webView: MCareWebView, description: String) {
        // Wraps the fragment in a page that declares a font from the app's assets and sets the
        // text and link colour and a zero body margin. The description is inserted unescaped, so
        // it is treated as HTML markup.
        val html = "<html><head><style type=\"text/css\">" +
            "@font-face {font-family: VodafoneRegular; src: url(\"file:///android_asset/fonts/VodafoneRegular.ttf\") format('truetype');} " +
            "body {color:#333333; font-family: VodafoneRegular; margin:0;} " +
            "a {color:#333333; font-family: VodafoneRegular;}" +
            "</style></head>" +
            "<body>" +
            description +
            "</body></html>"

        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null)
    }
    //endregion

    //region Call Me
    private fun setupDetailsViewModel(product: Product) {
        // The same fragment-scoped instance is returned on every product load. Removing this
        // owner's observers before observing again keeps exactly one observer per event when
        // products arrive more than once.
        detailsViewModel = ViewModelProviders.of(this).get(CallMeViewModel::class.java)
        detailsViewModel?.apply {
            configure(CallMeContextFactory.createFromProduct(product), null, null)
            // The events map as follows: invalid number opens the phone dialog, call-me-now opens
            // the confirmation, requesting shows loading, selection leads to success, dates lead
            // to scheduling, and result leads to the error dialog.
            invalidNumberEvent?.removeObservers(viewLifecycleOwner)
            invalidNumberEvent?.observe(viewLifecycleOwner, Observer { showMsisdnDialog(product, it) })
            callMeNowEvent?.removeObservers(viewLifecycleOwner)
            callMeNowEvent?.observe(viewLifecycleOwner, Observer { showCallMeConfirmDialog(it) })
            requestingEvent?.removeObservers(viewLifecycleOwner)
            requestingEvent?.observe(viewLifecycleOwner, Observer { onCallMeDetailsRefresh(it) })
            selectionEvent?.removeObservers(viewLifecycleOwner)
            selectionEvent?.observe(viewLifecycleOwner, Observer { onCallMeSuccess(it) })
            datesEvent?.removeObservers(viewLifecycleOwner)
            datesEvent?.observe(viewLifecycleOwner, Observer { onCallMeAttemptFailed(it) })
            resultEvent?.removeObservers(viewLifecycleOwner)
            resultEvent?.observe(viewLifecycleOwner, Observer { onCallMeErrorResult(it) })
        }
    }

    private fun showMsisdnDialog(product: Product, error: Any?) {
        // The number the user enters is submitted back to the view model. The session msisdn is
        // offered as a prefill only if it validates as a mobile number, and the tracking screen is
        // set only when the product has a name.
        showContentInParent(true)

        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Going to launch overlay for user to fill msisdn for CallMe")
        val user_msisdn = Session.getInstance().getMsisdn()
        val isValid = ValidationUtils.isValidMobileNumber(user_msisdn)

        val screenTrack =
            product.productName?.let { OmnitureScreenTrack("offers and extras - tariff - call me", arrayListOf(OmnitureReplacer("<tariff name>", it))) }
        showCallMeDialog(childFragmentManager, screenTrack = screenTrack, msisdn = if (isValid) user_msisdn else null) { s ->
            detailsViewModel?.submitPhoneNumber(this, s)
        }
    }

    private fun showCallMeConfirmDialog(error: Any?) {
        // Screen Analytics
        val payload = HashMap<Any, String>(1).apply {
            // The page name is copied from this screen's analytics context into one payload that
            // is reused for the page view and for both button clicks; without a context the
            // payload stays empty.
            analytics?.also { ctx ->
                this[AnalyticsTracker2.DynamicKey.PAGE_NAME] = analyticsTracker.getScreenField(ctx, AnalyticsTracker2.TrackingKey.PAGE_NAME.value)
            }
        }

        analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CALL_ME, payload)?.also {
            analyticsTracker.trackScreen(it, this)
        }


        val builder = MCareDialog.MCareDialogBuilder(activity).setScreenName(analyticsPageName).apply {
            setTitleKey("texts.callme.confirmation.dialog.title")
            setMessageKey("texts.callme.confirmation.dialog.message")
            setCancelable(true)
            setPositiveButton("texts.inapp.confirm", R.string.texts_inapp_confirm) { dialog, _ ->
                dialog.dismiss()

                // Action Analytics
                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRM, payload)?.also {
                    analyticsTracker.trackClick(it, this@PlanDetailsFragment)
                }

                // Confirm resumes the pending request, while cancel only tracks the click and
                // dismisses, so the request is not resumed.
                detailsViewModel?.resumeRequest(this@PlanDetailsFragment)
            }
            setNegativeButton("texts.inapp.cancel", R.string.texts_inapp_cancel) { dialog, _ ->

                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_CALL_ME_CANCEL, payload)?.also {
                    analyticsTracker.trackClick(it, this@PlanDetailsFragment)
                }

                dialog.dismiss()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun onCallMeDetailsRefresh(requesting: Any?) {
        showLoadingInParent(true)
    }

    private fun onCallMeSuccess(success: Pair<DayTimestamps, TextValuePair>?) {
        // Tracks success with the product name, opens CallMeFinalFragment in a new MenuActivity
        // with the current menu entry, then calls popTo for CallMeSchedulingMenuFragment.
        showContentInParent(true)

        val product = detailsViewModel?.productHelper?.product
        product?.productName?.let { productName ->
            val state = OmnitureTrackState("offers and extras - tariff - call me - success")
            omnitureTracker.trackByList(activity, Session.getInstance(), TrackingPairList().apply {
                add(state)
                add(OmnitureReplacer("<tariff name>", productName))
            })
        }

        val activity = activity as ActivityBase?
        MenuActivity.start(activity, (activity as ActivityBase).menuEntry, CallMeFinalFragment::class.java, null)
        popTo(CallMeSchedulingMenuFragment::class.java, true)
    }

    private fun onCallMeAttemptFailed(dates: Pair<ArrayList<DayTimestamps>, String>?) {
        // Receiving dates means the call cannot happen now. The error state is tracked, and a
        // non-null pair opens the scheduling fragment with the available days from its first
        // element.
        showContentInParent(true)

        val product = detailsViewModel?.productHelper?.product
        product?.productName?.let { productName ->
            val state = OmnitureTrackState("offers and extras - tariff - call me - error")
            omnitureTracker.trackByList(activity, Session.getInstance(), TrackingPairList().apply {
                add(state)
                add(OmnitureReplacer("<tariff name>", productName))
            })
        }

        if (dates != null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Now is not a possible call time! Going to launch a CallMe Scheduling Fragment")
            val callMePlanDetailsFragment = CallMeSchedulingMenuFragment.newInstance(detailsViewModel?.productHelper, detailsViewModel?.phoneNumber, dates.first)
            // The tracking extras are added only when the new fragment has arguments and the
            // product has a name.
            callMePlanDetailsFragment.arguments?.also { args ->
                detailsViewModel?.productHelper?.product?.productName?.let { productName ->
                    args.putString("omnitureTrackScreen", "offers and extras - tariff - call me - scheduling")
                    args.putParcelableArrayList("omnitureTrackReplacers", arrayListOf(OmnitureReplacer("<tariff name>", productName)))
                }
            }
            showFragment(callMePlanDetailsFragment)
        }
    }

    private fun onCallMeErrorResult(error: CallMeViewModel.CallMeResult?) {
        // The content is restored and the error tracked even when no dialog can be shown.
        showContentInParent(true)

        val product = detailsViewModel?.productHelper?.product
        product?.productName?.let { productName ->
            val state = OmnitureTrackState("offers and extras - tariff - call me - error")
            omnitureTracker.trackByList(activity, Session.getInstance(), TrackingPairList().apply {
                add(state)
                add(OmnitureReplacer("<tariff name>", productName))
            })
        }

        // The error dialog is shown only from an ActivityBase; its end action pops back to this
        // fragment.
        if (error != null && activity is ActivityBase) {
            UiMessageHelper.showErrorDialogWithDefaultBackground(activity as ActivityBase, error.title, error.message, null, error.subtitle, OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT, PlanDetailsFragment::class.java, null)
        }
    }
    //endregion

    //region Visibility
    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Every visibility change, whether shown or hidden, stops any fling and resets the scroll
        // to the top.
        scrollView?.fling(0)
        scrollView?.scrollTo(0, 0)

        if (isVisibleToUser) {
            // Page-state tracking uses the product that is already loaded, so before the first
            // load only the screen event below is tracked.
            tariffViewModel?.productInfoLive?.value?.also { pInfo ->
                pInfo.productName?.also { name ->
                    trackAnalytics(OmnitureTrackState("offers and extras - <tariff name> details"),
                        OmnitureReplacer("<tariff name>", name))
                }
            }

            // trackScreen stores it on this screen for later use by the call-me confirmation
            // payload.
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_MY_TARIFF), this)
        }

        super.setUserVisibleHint(isVisibleToUser)
        // This runs after super, so updateStickyTag reads the new userVisibleHint and republishes
        // the key when the page becomes visible.
        updateStickyTag()
    }
    //endregion
}
