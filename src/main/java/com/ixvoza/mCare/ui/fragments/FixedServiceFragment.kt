/*
 * Builds the screen for one fixed-line service. It resolves which portfolio item to show from the
 * arguments and the session, then lays out an installation address, two issue cards, one entry
 * view per subscribed TV, NET or VOICE bundle, and a service-request history list. onCreateView
 * resets the TaskGroup and attaches taskAddedListener before anything is fetched, so every
 * bundle-detail request that ServiceRefreshHelper adds gets a completion callback routed to
 * onBundleDetailsResult. That callback stores successful results in the Session, then updates one
 * entry view looked up in bundleViews, or refreshes all views and the card visibility. EmptyEvents
 * from the EventBus, observed from onViewCreated until onDestroyView, also re-run the card
 * visibility on the main thread.
 */
package com.ixvoza.mCare.ui.fragments

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.PortfolioItem
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.ServiceRequest
import com.ixvoza.mCare.model.SubscribedBundle
import com.ixvoza.mCare.model.requests.FixedBundleDetailRequest
import com.ixvoza.mCare.model.requests.ServiceRequestListRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.IssuesResponse
import com.ixvoza.mCare.model.responses.ServiceRequestResponse
import com.ixvoza.mCare.model.responses.ServicesSummaryResponse
import com.ixvoza.mCare.model.types.BundleType
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareFrameLayout
import com.ixvoza.mCare.ui.base.MCareLinearLayout
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.FixedServiceEntryInfoLinearLayout
import com.ixvoza.mCare.ui.helpers.ServiceRefreshHelper
import com.ixvoza.mCare.ui.rows.RecyclerScrollView
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.ListUtils
import com.ixvoza.mCare.utils.MainThreadUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

import io.reactivex.disposables.Disposable

import java.util.Date

class FixedServiceFragment : AbstractMenuFragment() {
    /**
     * Holds at most one entry view per bundle type, filled in populateBundles only for bundles the
     * service has. showBundleDetails reads it with !!, so it must be filled before detail results
     * arrive.
     */
    private val bundleViews = HashMap<BundleType, FixedServiceEntryInfoLinearLayout>()
    private lateinit var session: Session
    /**
     * Read from the "ServiceId" argument in onCreateView; null or empty means no explicit id was
     * passed.
     */
    private var serviceId: String? = null
    /**
     * The resolved portfolio item, which may be the selected account, one of its services, or null
     * when findService finds no match.
     */
    private var service: PortfolioItem? = null
    private lateinit var rootView: ViewGroup

    /**
     * Kept from onCreateView so that populateBundles, the history rows and the error view can
     * inflate layouts later, including from request callbacks.
     */
    lateinit var inflaterAux: LayoutInflater

    private lateinit var topContainerLayout: LinearLayout
    private lateinit var midContainerLayout: LinearLayout
    /**
     * EventBus subscription owned by the current view: replaced in onViewCreated and disposed in
     * onDestroyView.
     */
    private var subscription: Disposable? = null
    /**
     * Both card layouts are created in populateBundles; updateSectionVisibility needs them to be
     * initialized first.
     */
    private lateinit var openServiceRequestLayout: LinearLayout
    private lateinit var commonIssueLayout: LinearLayout

    private lateinit var serviceHistoryListTitle: MCareTextView

    private lateinit var serviceHistoryListLayout: LinearLayout

    override fun showLoading() {
        // Needs rootView, so loading can only be shown after onCreateView has run.
        prepareLoading()
        showLoadingOn(rootView)
    }

    override fun hideLoading() {
        hideLoadingOn(rootView)
    }

    protected fun setupTopNavigation(inflater: LayoutInflater) {
        val topNavContainer = rootView.findViewById<FrameLayout>(R.id.top_navigation_container)
        // With attachToRoot set to true, inflate returns topNavContainer itself, so the lookups
        // below search the whole container.
        val topNavigationView =
            inflater.inflate(R.layout.mva10_fragment_menu_top_navigation, topNavContainer, true)
        backIcon = topNavigationView.findViewById(R.id.fragment_menu_back_icon)
        val topTitleView: MCareTextView =
            topNavigationView.findViewById(R.id.fragment_menu_top_title)
        val topBackView: View = topNavigationView.findViewById(R.id.fragment_menu_close_button)

        // The back icon is hidden and has no listener; only the close button acts, tracking the
        // click and then closing via onCloseClicked.
        backIcon.visibility = View.INVISIBLE
        backIcon.setOnClickListener(null)
        topBackView.setOnClickListener { onCloseClicked(this, it) }
        topTitleView.setSanitizedText("texts.mva10.fixedservice.homescreen.title")
    }

    override fun inflateFooter(
        inflater: LayoutInflater,
        container: RecyclerScrollView,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.mva10_fragment_menu_fixed_service, container, false)
        rootView = root as ViewGroup

        session = Session.getInstance()

        // Cancels tasks left from an earlier view creation and starts a fresh group. The listener
        // must be set before fetchBundleDetails adds requests, or those requests would get no
        // completion callback.
        taskExecutor.cancelAll()
        taskExecutor = TaskGroup()
        taskExecutor.setOnTaskAddedListener(taskAddedListener)
        serviceId = getArguments()?.getString(serviceIdKey)
        // A service id equal to the account number maps to the selected service. Any other non-empty id
        // maps to the selected account itself when the account identifier matches, ignoring case,
        // and otherwise to the account's matching service. No id falls back to the selected
        // service.
        service = if (!TextUtils.isEmpty(serviceId) && serviceId == session.userAccountNumber) {
            session.selectedService
        } else if (!TextUtils.isEmpty(serviceId)) {
            val account = session.selectedAccount
            if (account.accountIdentifier.equals(serviceId, ignoreCase = true)) {
                account
            } else {
                account.findService(serviceId)
            }
        } else {
            session.selectedService
        }
        inflaterAux = inflater

        // The address view is required by the layout; the !! fails fast if the id is missing.
        val installationAddress = rootView.findViewById<MCareTextView>(R.id.wifi_address)!!
        topContainerLayout = rootView.findViewById(R.id.top_container_Layout)
        midContainerLayout = rootView.findViewById(R.id.mid_container_Layout)

        serviceHistoryListLayout = rootView.findViewById(R.id.serviceHistoryListLayout)
        serviceHistoryListTitle = rootView.findViewById(R.id.serviceHistoryList_inner_title)

        // The history title stays hidden until the request list succeeds with at least one entry.
        serviceHistoryListTitle.visibility = View.GONE

        qualtricsNotificationView = rootView.findViewById(R.id.fragment_fixed_service_qualtrics_notification)
        internalNotificationView = rootView.findViewById(R.id.fragment_fixed_service_internal_notification)
        // The page name tag lets the notification view report analytics under this screen.
        qualtricsNotificationView.setTag(R.id.tealium_screen_name, analyticsPageName)

        // Show the installation address of the selected service, if it is one
        if (Session.getInstance() != null && (Session.getInstance().selectedService is ServiceDetails)) {
            val selectedService = Session.getInstance().selectedService as ServiceDetails
            installationAddress.text = selectedService.installationAddress
        } else {
            if (Session.getInstance() == null) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Current Session is null, showing empty installation Address")
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Current Portfolio Entry is not a Service, showing empty installation Address")
            }
            installationAddress.text = ""
        }

        // The order matters: populateBundles fills bundleViews and creates the card layouts, and
        // only then does fetchBundleDetails send the requests whose results index into them.
        setupTopNavigation(inflater)
        populateBundles(topContainerLayout, midContainerLayout)
        fetchBundleDetails()

        // On error the title is hidden and an error card is appended under the history list.
        // createErrorView replaces an empty or null message with the generic error text.
        ServiceRequestListRequest(ScreenInfo()).requestTask().setErrorListener { task, response ->
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "ServiceRequestList Error. Will present error screen")
            serviceHistoryListTitle.visibility = View.GONE
            val uiStatusMessage = (response as ServiceRequestResponse).getUiStatusMessage(Session.getInstance())
            serviceHistoryListLayout.addView(createErrorView(uiStatusMessage))
        }.setResultListener { task, response ->
            val serviceRequestResponse = response as ServiceRequestResponse
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "ServiceRequestList Success. Will present list")

            // A non-empty list shows the title and container and appends one row per request, in
            // list order; an empty list hides both.
            if ( serviceRequestResponse.serviceRequest.size > 0) {
                serviceHistoryListTitle.visibility = View.VISIBLE
                serviceHistoryListLayout.visibility = View.VISIBLE
                addServiceRequests(serviceRequestResponse.serviceRequest, serviceHistoryListLayout)
            }else{
                serviceHistoryListTitle.visibility = View.GONE
                serviceHistoryListLayout.visibility = View.GONE
            }
        }

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_FIXED_SERVICE_HOME), this)

        return rootView
    }

    override fun onDestroy() {
        // Cancels the group's outstanding tasks when the fragment is destroyed; onCreateView does
        // the same before replacing the group.
        taskExecutor.cancelAll()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The subscription's handler changes the visibility of this view's cards, so it is
        // disposed together with the view.
        subscription?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Disposing first means a recreated view leaves only one active observer on the bus.
        subscription?.dispose()
        subscription = EventBus.observeEvents(EmptyEvent::class.java)
            .subscribe {
                // The handler changes view visibility, so it is posted through MainThreadUtils to
                // the main thread.
                MainThreadUtils.runOnMainThread {
                    updateSectionVisibility()
                }
            }
    }

    private fun showBundleDetails(baseResponse: ServicesSummaryResponse?, bundleType: BundleType) {
        // A null response changes nothing. Otherwise the entry view registered for bundleType
        // renders the response, whatever its status code.
        if (baseResponse != null) {
            val view: FixedServiceEntryInfoLinearLayout = bundleViews.get(bundleType)!!
            view.showBundleDetail(baseResponse)
        }
    }

    private fun refreshBundleViews() {
        // Runs after issues and alarms are stored in the Session: it recomputes which card shows,
        // then has every entry view redraw its status icon.
        updateSectionVisibility()
        val entryViews: Collection<FixedServiceEntryInfoLinearLayout> = bundleViews.values
        for (view: FixedServiceEntryInfoLinearLayout in entryViews) {
            view.updateStatusIcon()
        }
    }

    private fun updateSectionVisibility() {
        // Picks at most one card from the session's issue state. Common issue without an open
        // request shows the create-request card. An open request, whether or not the issue is
        // common, shows the progress card. A null state, or neither flag set, hides both.
        val serviceIssue = Session.getInstance().getServiceIssues()

        if (serviceIssue != null && serviceIssue.isCommonIssue && !serviceIssue.isOpenServiceRequest) {
            openServiceRequestLayout.visibility = View.VISIBLE
            commonIssueLayout.visibility = View.GONE

        } else if (serviceIssue != null && serviceIssue.isOpenServiceRequest) {
            openServiceRequestLayout.visibility = View.GONE
            commonIssueLayout.visibility = View.VISIBLE

        } else {
            commonIssueLayout.visibility = View.GONE
            openServiceRequestLayout.visibility = View.GONE

        }
    }

    fun setProgressColor(progressBar: ProgressBar, @ColorRes colorRes: Int, progress: Int) {
        // mutate() gives this bar its own drawable state, so tinting does not recolor other bars
        // that share the same resource. The cast requires the bar's progress drawable to be a
        // LayerDrawable.
        val drawable = progressBar.progressDrawable.mutate() as LayerDrawable
        val progressLayer: Drawable? = drawable.findDrawableByLayerId(android.R.id.progress)
        // SRC_IN keeps the layer's shape and replaces its color; requireContext() throws if the
        // fragment is detached. A missing progress layer is skipped.
        progressLayer?.mutate()?.setColorFilter(
            ContextCompat.getColor(requireContext(), colorRes),
            PorterDuff.Mode.SRC_IN
        )
        drawable.setDrawableByLayerId(android.R.id.progress, progressLayer)
        progressBar.progressDrawable = drawable

        // Set after the drawable swap; the value counts against progressBar.max.
        progressBar.progress = progress
    }

    private fun populateBundles(
        topLayout: LinearLayout,
        midLayout: LinearLayout
    ) {

        // A vertical container that collects the entry views; it is attached to midLayout only at
        // the end, and only if the service has bundles.
        val bundlesLayout = LinearLayout(context)
        bundlesLayout.orientation = LinearLayout.VERTICAL

        // This reads the service resolved from the arguments. It is null when that item is not a
        // ServiceDetails.
        val service: ServiceDetails? = this.service as? ServiceDetails

        val inflater = inflaterAux

        // Inflated with no parent, so the root layout_ attributes in these XML files are not
        // applied when the cards are added to topLayout.
        commonIssueLayout =
            inflater.inflate(R.layout.view_fixed_service_common_issue, null, false) as LinearLayout
        openServiceRequestLayout =
            inflaterAux.inflate(R.layout.view_fixed_service_open_service, null, false) as LinearLayout

        val titleCommonIssueTextView =
            commonIssueLayout.findViewById<MCareTextView>(R.id.section_menu_fixed_common_issue_title)
        val descriptionCommonIssueTextView =
            commonIssueLayout.findViewById<MCareTextView>(R.id.section_menu_fixed_services_common_issue_description)
        val descriptionService =
            commonIssueLayout.findViewById<MCareTextView>(R.id.section_menu_fixed_services_request_list_status)
        val progressBar =
            commonIssueLayout.findViewById<ProgressBar>(R.id.section_menu_fixed_services_request_list_progress)


        titleCommonIssueTextView.setText(getText("texts.screen.occurrences.commonmalfunction.details.state.card.title"))
        descriptionCommonIssueTextView.setText(getText("texts.screen.occurrences.commonmalfunction.details.state.card.description"))
        descriptionService.setText(getText("texts.screen.occurrences.commonmalfunction.details.state.card.progress.title"))
        // The progress card always shows red at 50, independent of any request data.
        setProgressColor(
            progressBar,
            R.color.PALETTE_Vodafone_Core_Red,
            50
        )




        openServiceRequestLayout.findViewById<MCareTextView>(R.id.view_fixed_service_open_service_text)
            .setText(Html.fromHtml(getText("texts.screen.occurrences.commonmalfunction.create.card.description")))
        openServiceRequestLayout.findViewById<MCareButton>(R.id.view_fixed_service_open_service_button).apply {
            setText(getText("texts.screen.occurrences.commonmalfunction.create.card.button.confirm"))
            // The button opens the malfunction form only when the resolved item is a
            // ServiceDetails; otherwise the click does nothing.
            setOnClickListener { if (service != null) openCommonMalfunction(this@FixedServiceFragment, service, it) }
        }


        topLayout.addView(commonIssueLayout)
        topLayout.addView(openServiceRequestLayout)

        // Both cards start hidden; only updateSectionVisibility reveals one of them.
        commonIssueLayout.visibility = View.GONE
        openServiceRequestLayout.visibility = View.GONE


        // Add the fixed bundles Names
        // Test if each bundle is present and added accordingly
        for (type in arrayOf(BundleType.TV, BundleType.NET, BundleType.VOICE)) {
            // A null service yields no bundle, so no entry view is added for any type.
            val bundle: SubscribedBundle? = service?.getSubscribedBundleForType(type)

            if (bundle != null) {
                // We have a bundle, add its view
                val view = FixedServiceEntryInfoLinearLayout(getContext())
                view.bindBundle(bundle)
                view.setTag(R.id.tealium_screen_name, analyticsPageName)
                // Add to a list of views to display it later
                bundleViews.put(type, view)
                // And also to the view to be displayed

                bundlesLayout.addView(view)
            }
        }

        // Only add bundles if we have at least one
        if (service != null && service.subscribedBundles.size > 0) {
            AppLogger.logInfo(AppLogger.LogCategory.UI, "Adding bundles main view")

            midLayout.addView(bundlesLayout)
        } else {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "No bundles to display")
        }
    }

    companion object {
        /**
         * Takes this fragment's argument Bundle, adds the service's type and identifier under the
         * two malfunction keys, and sets it as the overlay's arguments. The !! requires that this
         * fragment was created with arguments.
         */
        private fun openCommonMalfunction(
            fragment: FixedServiceFragment,
            service: ServiceDetails,
            view: View
        ): Unit {
            val fragmentForm = CommonMalfunctionBottomOverlayFragment()
            val fragmentFormArguments = fragment.arguments!!

            fragmentFormArguments.putString("COMMON_MALFUNCTION_ACCESS_TYPE", service.serviceTypeEnum.toString())
            fragmentFormArguments.putString("COMMON_MALFUNCTION_ACCESS_ID", service.serviceIdentifier)

            fragmentForm.arguments = fragmentFormArguments

            fragmentForm.addDialogFragment(fragment.requireActivity(), "CommonMalfunction")
        }
        private fun onCloseClicked(fragment: FixedServiceFragment, v: View): Unit {
            // Sends the close click with the screen action, or an empty string when analytics or
            // its action is null, before closing the fragment.
            fragment.analyticsTracker.trackClick(
                fragment.analyticsTracker.createClickContextWithData(
                    AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CLOSE,
                    mapOf(
                        AnalyticsTracker2.TrackingKey.SCREEN_ACTION to (fragment.analytics?.action
                            ?: "")
                    )
                ), fragment
            )
            fragment.closeFragment()
        }

        /**
         * The group parameter is not used here. Each added task gets one completion listener that
         * forwards its result to onBundleDetailsResult.
         */
        private fun bindTaskCallback(fragment: FixedServiceFragment, group: TaskGroup, task: TaskFuture<Any?>) {
            task.addOnCompletedListener { task, result ->
                onBundleDetailsResult(
                    fragment,
                    task,
                    result
                )
            }
        }

        /**
         * Handles two result kinds and ignores all others. A ServicesSummaryResponse is stored
         * only on success, but it is shown on its bundle's view either way, provided the task came
         * from a FixedBundleDetailRequest. For example, a NET request that returns an error status
         * still reaches the NET entry view. An IssuesResponse is stored on success, and the views
         * are refreshed in both cases.
         */
        private fun onBundleDetailsResult(fragment: FixedServiceFragment, task: TaskFuture<Any?>, result: Any?) {
            try {
                if (result is ServicesSummaryResponse) {
                    if (result.statusCodeEnum.isSuccess) {
                        fragment.session.updateFixedBundleDetail(result)
                    }

                    if (task.callable is FixedBundleDetailRequest) {
                        val req: FixedBundleDetailRequest = task.callable as FixedBundleDetailRequest
                        // Different UI update process
                        val type: BundleType = BundleType.fromString(req.bundleType)
                        fragment.showBundleDetails(result as ServicesSummaryResponse, type)
                    }
                } else if (result is IssuesResponse) {
                    if (result.statusCodeEnum.isSuccess) {
                        fragment.session.updateFixedIssuesAndAlarms(result)
                    }
                    fragment.refreshBundleViews()
                }
            } catch (ex: Exception) {
                AppLogger.logErrorWithThrowable(
                    AppLogger.LogCategory.NET,
                    "Error getting fixed bundle details response",
                    ex
                )
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun addServiceRequestRow(inputLinearLayout: LinearLayout, occurrenceId: String, occurrenceDate: String, occurrenceStatus: String) {

        val view: MCareFrameLayout =
            inflaterAux.inflate(
                R.layout.section_menu_fixed_services_request_list_diagram, null,
            ) as MCareFrameLayout

        val sectionTitle: MCareTextView = view.findViewById<MCareTextView>(R.id.section_menu_fixed_services_request_list_title)
        val sectionoccurrenceId: MCareTextView = view.findViewById<MCareTextView>(R.id.section_menu_fixed_services_request_list_occurrence)
        val sectiondate: MCareTextView = view.findViewById<MCareTextView>(R.id.section_menu_fixed_services_request_list_date)

        val sectionstatusSubtitle: MCareTextView = view.findViewById<MCareTextView>(R.id.section_menu_fixed_services_request_list_status_label)
        val container: MCareLinearLayout = view.findViewById<MCareLinearLayout>(R.id.status_container)
        val sectionstatus: MCareTextView = view.findViewById<MCareTextView>(R.id.section_menu_fixed_services_request_list_status)
        val progressBar: ProgressBar = view.findViewById<ProgressBar>(R.id.section_menu_fixed_services_request_list_progress)

        sectionTitle.setText(getText("texts.screen.occurrences.history.state.card.title"))
        sectionoccurrenceId.setText(getText(
            "texts.screen.occurrences.history.state.card.occurrenceid")
            .replace(Regex("\\{\\{occurrence_id\\}\\}"), occurrenceId)
        )
        sectiondate.setText(getText(
            "texts.screen.occurrences.history.state.card.date")
            .replace(Regex("\\{\\{occurrence_date\\}\\}"), occurrenceDate)
        )
        sectionstatusSubtitle.setText(getText("texts.screen.occurrences.history.state.card.progress.title"))
        sectionstatus.setText(occurrenceStatus)

        // Setting max to 100 first makes 25, 50 and 75 read as a quarter, a half and three
        // quarters of the bar.
        progressBar.max = 100


        if (occurrenceStatus.equals("em progresso", true)) {
            setProgressColor(
                progressBar,
                R.color.PALETTE_Vodafone_Core_Red,
                25
            )
        } else if (occurrenceStatus.equals("pendente", true)) {
            setProgressColor(
                progressBar,
                R.color.PALETTE_Vodafone_Supporting_YellowGamboge,
                50
            )
        } else if (occurrenceStatus.equals("fecho pendente", true)) {
            setProgressColor(
                progressBar,
                R.color.PALETTE_Vodafone_Supporting_Yellow,
                75
            )
        }
        else {
            container.visibility = View.GONE
        }

        inputLinearLayout.addView(view)

    }

    private fun createErrorView(message: String?): View {
        // A null or empty message is replaced by the UI text for INT_GENERIC_ERROR, built through
        // a throwaway BaseResponse, so the error card always has a message.
        var assignedMessage: String? = message

        if (StringUtils.isEmpty(assignedMessage)) {
            val genericError = BaseResponse()
            genericError.setStatusCode(ServiceStatus.INT_GENERIC_ERROR.code);
            assignedMessage = genericError.getUiStatusMessage(Session.getInstance());
        }

        val view: MCareFrameLayout =
            inflaterAux.inflate(
                R.layout.section_menu_my_products_and_services_error_shadowed, null,
                false
            ) as MCareFrameLayout
        val textView: MCareTextView = view
            .findViewById<MCareTextView>(R.id.section_my_products_and_services_error_shadowed_message)
        textView.text = assignedMessage
        return view
    }

    private fun fetchBundleDetails() {
        // Sends nothing when the item is null, is not a ServiceDetails, or has an empty bundle
        // list. Otherwise the helper adds its requests to taskExecutor, where taskAddedListener
        // binds their callbacks.
        if (service != null) {
            // A resolved item that is not a ServiceDetails sends no requests.
            val service = this.service as? ServiceDetails ?: return
            if (ListUtils.isEmpty(service.subscribedBundles)) {
                return
            }

            // Create requests and submit them
            ServiceRefreshHelper.refreshSubscriptions(service, taskExecutor, ScreenInfo())
        }
    }

    private fun addServiceRequests(lstServiceRequest: List<ServiceRequest>, linearLayout: LinearLayout) {
        for (item in lstServiceRequest) {
            // The timestamp is multiplied by 1000, treating it as seconds for a millisecond Date;
            // for example, 60 becomes Date(60000), one minute after the epoch.
            val dt_hr = DateUtils2.formatShortDate(Date(item.timestamp * 1000))
            addServiceRequestRow(
                linearLayout, item.reference,
                dt_hr,
                item.status
            )
        }
    }

    /**
     * Replaced with a new group in every onCreateView; this first instance is cancelled there
     * before being swapped out.
     */
    private var taskExecutor = TaskGroup()

    /**
     * A group holds a listener set on the main thread weakly, so the fragment keeps it: a lambda
     * made in the call could be collected before the bundle requests are added.
     */
    private val taskAddedListener = TaskGroup.OnTaskAddedListener { group, task -> bindTaskCallback(this, group, task) }

    /**
     * The argument key under which callers pass the service id.
     */
    private val serviceIdKey = "ServiceId"
}
