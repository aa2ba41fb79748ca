/*
 * Builds a plan screen made of a top bar with a close button, a header chosen from the session
 * context (prepaid number, account, fixed service or postpaid number) and a ViewPager of tabs
 * whose set depends on the same context. onCreateView assigns the views, inflates the header and
 * builds the tab list, then sets the adapter and the starting page. It then tracks the first tab,
 * and every later page change sends Omniture and analytics events by reading the PlanTab back out
 * of the adapter's list. A sticky button stays hidden until the activity-scoped TextKeyViewModel,
 * observed in onViewCreated, publishes non-null text, which slides the button up. Unselecting a
 * tab hides it again.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.links.actions.PrepaidHeaderPayload
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.PagerFragmentAdapter
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment
import com.ixvoza.mCare.ui.fragments.myplan.MyPlanUsagePageFragment
import com.ixvoza.mCare.ui.fragments.myplan.MyPlanLastCommunicationsFragment
import com.ixvoza.mCare.ui.fragments.myplan.MyPlanTopupsPageFragment
import com.ixvoza.mCare.ui.fragments.myplan.PlanDetailsFragment
import com.ixvoza.mCare.ui.fragments.myplan.OffersAndExtrasFragment
import com.ixvoza.mCare.ui.fragments.myplan.PlanTab
import com.ixvoza.mCare.ui.models.TextKeyViewModel
import com.ixvoza.mCare.ui.models.FixedServiceViewModel
import com.ixvoza.mCare.ui.rows.RecyclerScrollView
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.model.types.ProductType

class MyPlanMenuFragment : AbstractMenuFragment() {

    companion object

    private lateinit var stickyButtonViewModel: TextKeyViewModel
    private lateinit var headerViewModel: FixedServiceViewModel
    private lateinit var stickyButton: MCareButton
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var subHeaderContainer: ViewGroup

    private var stickyAnimator: ObjectAnimator? = null

    /**
     * Holds the tab identity used for tracking and for matching the requested start tab, a text
     * key that is only resolved when the tab title is drawn, and the page fragment, which is
     * created once per onCreateView call.
     */
    private class TabItem(val option: PlanTab, val tabTitleKey: String, val fragment: Fragment)

    /**
     * The pages list is public because both tracking helpers cast viewPager.adapter back to this
     * class to look up which PlanTab sits at a position.
     */
    private class TabPagerAdapter(fm: FragmentManager, val pages: List<TabItem>) : PagerFragmentAdapter(fm) {
        override fun getCount(): Int {
            return pages.size
        }

        override fun getItem(position: Int): Fragment {
            return pages[position].fragment
        }

        /**
         * Returns the fragment's index in pages; with pages [usage, topups] the topups fragment
         * gives 1. A fragment not in the list gives -1, the value PagerAdapter defines as
         * POSITION_UNCHANGED.
         */
        override fun getItemPosition(obj: Any): Int {
            val fragments = pages.map { it.fragment }
            return fragments.indexOf(obj)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return StringUtils.getText(pages[position].tabTitleKey)
        }
    }

    /**
     * Sends an Omniture state only for DETAILS and PROMOTIONS; any other tab, or a null option
     * from an out-of-range position or a different adapter type, just logs.
     */
    private fun trackTabOmniture(position: Int) {

        val tabs = (viewPager.adapter as? TabPagerAdapter)?.pages
        val tab = tabs?.getOrNull(position)?.option
        when (tab) {
            PlanTab.DETAILS -> omnitureTracker.trackByPairs(activity, Session.getInstance(), OmnitureTrackState("my plan - details"))
            PlanTab.PROMOTIONS -> omnitureTracker.trackByPairs(activity, Session.getInstance(), OmnitureTrackState("my plan - offers"))
            else -> AppLogger.logVerbose(AppLogger.LogCategory.ANALYTCS, "Tab option without omniture track")
        }
    }

    private fun trackTabAnalytics(position: Int){

        // One map, sized for its single entry, marks the click as a tab element view and is shared
        // by every tab branch below.
        val paramsClickTrack = HashMap<Any, String>(1).also {
            it[AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW] = "true"
        }

        val tabs = (viewPager.adapter as? TabPagerAdapter)?.pages
        val tab = tabs?.getOrNull(position)?.option

        // USAGE, LAST_COMMUNICATIONS, PROMOTIONS and TOPUPS each map to their own click event,
        // while DETAILS falls to the log branch; when createClickContextWithData returns null,
        // nothing is tracked.
        when (tab) {
            PlanTab.PROMOTIONS ->
                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TAB_PROMOTIONS, paramsClickTrack)?.let {
                    analyticsTracker.trackClick(it, this)
                }
            PlanTab.LAST_COMMUNICATIONS ->
                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TAB_LAST_COMMUNICATIONS, paramsClickTrack)?.let {
                    analyticsTracker.trackClick(it, this)
                }
            PlanTab.USAGE ->
                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.CLICK_EVENT_TAB_USAGE, paramsClickTrack)?.let {
                    analyticsTracker.trackClick(it, this)
                }
            PlanTab.TOPUPS ->
                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_TAB_MOVEMENTS_AND_SOS, paramsClickTrack)?.let {
                    analyticsTracker.trackClick(it, this)
                }
            else -> AppLogger.logVerbose(AppLogger.LogCategory.ANALYTCS, "No Dynamic UDL view defined for Tab option")
        }
    }

    /**
     * Because inflate is called with attachToRoot true, it returns parent itself, so the lookups
     * below search the whole sub-header container.
     */
    private fun inflateMyPlanHeader(inflater: LayoutInflater, parent: ViewGroup) {

        val session = Session.getInstance()
        val plan = session.settings;

        // The prepaid layout needs settings marked prepaid outside account context; null settings
        // fall through to the general header.
        if (plan?.isPrepaid == true && !session.isAccountContext()){
            AppLogger.logDebug(AppLogger.LogCategory.UI, "inflateMyPlanHeader for prepaid number layout")
            val view = inflater.inflate(R.layout.mva10_view_my_plan_header_prepaid, parent, true)
            val prepaidBalance = view.findViewById<MCareTextView>(R.id.my_plan_header_prepaid_balance)
            val prepaidTariffName = view.findViewById<TextView>(R.id.my_plan_header_prepaid_tariff_name)
            val prepaidNextDate = view.findViewById<MCareTextView>(R.id.my_plan_header_prepaid_next_date)
            val prepaidButton = view.findViewById<MCareButton>(R.id.my_plan_header_prepaid_button)

            // When the payload is missing, or one of its texts is null, the balance and next-date
            // views keep whatever text the layout gives them.
            val prepaidHeaderPayload = arguments?.getParcelable<PrepaidHeaderPayload>("ARG_PREPAID_HEADER_PAYLOAD")

            prepaidTariffName.text = session.settings?.tariffName ?: ""

            if (prepaidHeaderPayload != null) {
                prepaidHeaderPayload.currentBalanceText?.let { prepaidBalance.setModelText(it) }
                prepaidHeaderPayload.nextMovementText?.let { prepaidNextDate.setModelText(it) }
            }

            prepaidButton.setOnClickListener(this::onTopupClick)
        } else {
            val view = inflater.inflate(R.layout.mva10_view_my_plan_header_general, parent, true) as ViewGroup
            val title = view.findViewById<MCareTextView>(R.id.my_plan_header_general_title)
            val description = view.findViewById<MCareTextView>(R.id.my_plan_header_general_description)

            // Check if the session has account context
            if (session.isAccountContext()) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "inflateMyPlanHeader for account")
                title.setSanitizedText("texts.mva10.myplan.header.account.title")
                description.text = session.getSelectedAccount()?.accountName
            } else if (session.isFixedServiceContext()){
                AppLogger.logDebug(AppLogger.LogCategory.UI, "inflateMyPlanHeader for fixed service")
                title.setSanitizedText("texts.mva10.myplan.header.fixedservice.title")

                // The fixed-service description is not set here: it is filled later by
                // onHeaderTextChanged, and the observer is registered before checkPortfolioRequest
                // is called.
                headerViewModel = ViewModelProviders.of(this).get(FixedServiceViewModel::class.java)
                headerViewModel.state.observe(viewLifecycleOwner, ::onHeaderTextChanged)
                headerViewModel.checkPortfolioRequest()
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "inflateMyPlanHeader for postpaid number")
                title.setSanitizedText("texts.mva10.myplan.header.postpaid.title")
                description.text = session.settings?.tariffName ?: ""
            }
        }
    }

    /**
     * Tracks the header top-up click first, then navigates to the top-up home destination from
     * this fragment.
     */
    private fun onTopupClick(view: View) {
        analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_TOPUP_AT_MY_PLAN_HEADER)?.let {
            analyticsTracker.trackClick(it, this)
        }
        Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME).navigateFragment(this)
    }

    private fun onHeaderTextChanged(state: FixedServiceViewModel.FixedServicePayload?) {
        // Looks the description up again on each change; a null state or null address shows an
        // empty string.
        subHeaderContainer.findViewById<MCareTextView>(R.id.my_plan_header_general_description)?.text = state?.installationAddress ?: ""
    }

    /**
     * Sends the close event with the screen action, which is empty when analytics or its action is
     * null, and then calls closeFragment.
     */
    private fun onCloseClick(view: View){

        analyticsTracker.run {
            trackClick(createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CLOSE, mapOf(AnalyticsTracker2.TrackingKey.SCREEN_ACTION to this@MyPlanMenuFragment.analytics?.action.orEmpty())),
                    this@MyPlanMenuFragment)
        }
        closeFragment()
    }

    private fun onStickyButtonClick(view: View) {
        // The new text does not come back from this call; it reaches showStickyButton through the
        // textValue observer.
        stickyButtonViewModel.refreshText()
    }

    /**
     * Null text is ignored and leaves the holder as it is. Otherwise the holder is shifted down by
     * its own height and animated to 0, so a 120 px holder moves from 120 to 0 over 150 ms.
     */
    private fun showStickyButton(text: String?) {
        if (text != null) {
            val holder = stickyButtonHolder
            stickyButton.text = text
            holder.visibility = View.VISIBLE
            holder.translationY = holder.height.toFloat()
            // Slide the sticky button up from below
            stickyAnimator = ObjectAnimator.ofFloat(holder, "translationY", 0f)
            // The animator is kept in a field so that onTabUnselected can cancel a slide that is
            // still running.
            stickyAnimator?.duration = 150L
            stickyAnimator?.start()
        }
    }

    /**
     * Only applies the white background to the root frame.
     */
    override fun applyWallpaper() {
        rootFrame.setBackgroundResource(R.color.white)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val session = Session.getInstance()

        // Inflate and assign content frame
        rootFrame = inflater.inflate(R.layout.fragment_menu_my_plan, container, false) as FrameLayout
        // The same frame serves as both root and content frame for the base class.
        contentFrame = rootFrame
        coordinatorLayout = rootFrame.findViewById(R.id.my_plan_coordinator_layout)
        qualtricsNotificationView = rootFrame.findViewById(R.id.my_plan_qualtrics_notification)
        internalNotificationView = rootFrame.findViewById(R.id.my_plan_internal_notification)
        viewPager = rootFrame.findViewById(R.id.viewPager)
        overlayFlipper = rootFrame.findViewById(R.id.fragment_menu_overlay)
        stickyButtonHolder = rootFrame.findViewById(R.id.stickyButtonHolder)
        // Starts hidden; only showStickyButton makes it visible.
        stickyButtonHolder.visibility = View.GONE

        val headerContainer: ViewGroup = rootFrame.findViewById(R.id.my_plan_header_container)
        subHeaderContainer = rootFrame.findViewById(R.id.my_plan_subheader_container)

        // Tags the notification view with this screen's name under the tealium screen-name key.
        qualtricsNotificationView.setTag(R.id.tealium_screen_name, getScreenName())

        // Inflate top navigation with the close button
        inflateTopNavigation(inflater, headerContainer)

        // Track page view
        trackPageState(OmnitureTrackState("my plan"))

        // The container page view is tracked only when a screen context can be built.
        analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_MY_PLAN_TABS_CONTAINER)?.let { analyticsTracker.trackScreen(it, this) }

        // Inflate the my Plan header
        inflateMyPlanHeader(inflater, subHeaderContainer)

        // Set up the TabLayout
        val tabs = ArrayList<TabItem>()

        // USAGE TAB
        if (session.isFixedServiceContext()){
            // USAGE is always the first tab; fixed service only changes its title key.
            tabs.add(TabItem(PlanTab.USAGE, "texts.screen.myplan.option.fixedservice", MyPlanUsagePageFragment.newInstance()))
        } else {
            tabs.add(TabItem(PlanTab.USAGE, "texts.screen.myplan.option.usage", MyPlanUsagePageFragment.newInstance()))
        }

        // LAST COMMUNICATIONS TAB
        if (!session.isAccountContext() && !session.isFixedServiceContext() && session.isShowLastCommunicationsModule()){
            // Shown only for a number context (neither account nor fixed service) that has the
            // last-communications module enabled.
            tabs.add(TabItem(PlanTab.LAST_COMMUNICATIONS, "texts.screen.myplan.option.last_communications", MyPlanLastCommunicationsFragment()))
        }

        // MOVEMENTS AND SOS TAB
        val plan = session.settings;
        // A prepaid number gets the prepaid title. Any other context except fixed service,
        // including an account whose plan is prepaid, gets the postpaid title, and fixed service
        // gets no TOPUPS tab.
        if (plan?.isPrepaid == true && !session.isAccountContext()){
            tabs.add(TabItem(PlanTab.TOPUPS, "texts.mva10.myplan.topups.prepaid.tabtitle", MyPlanTopupsPageFragment.newInstance(Session.getInstance())))
        }  else if (!session.isFixedServiceContext()) {
            tabs.add(TabItem(PlanTab.TOPUPS, "texts.mva10.myplan.topups.postpaid.tabtitle", MyPlanTopupsPageFragment.newInstance(Session.getInstance())))
        }

        // PLAN DETAILS TAB
        if (!session.isAccountContext() && !session.isFixedServiceContext()){
            // Together with the offers tab below, fixed service ends with one tab (USAGE) and
            // account context with two (USAGE, TOPUPS).
            tabs.add(TabItem(PlanTab.DETAILS, "texts.screen.myplan.option.details", PlanDetailsFragment.newInstance(Session.getInstance())))
        }

        // OFFERS TAB
        if (!session.isAccountContext() && !session.isFixedServiceContext()) {
            tabs.add(TabItem(PlanTab.PROMOTIONS, "texts.screen.myplan.option.promotions", OffersAndExtrasFragment.newInstance(ProductType.PROMOTION)))
        }

        var initialItem = 0
        val startsWith = arguments?.getSerializable("ARG_OPTION") as? PlanTab
        if (startsWith != null) {
            // indexOfFirst gives -1 when the requested tab was not added, for example DETAILS in
            // account context; ViewPager treats a negative item as the first page.
            initialItem = tabs.indexOfFirst { it.option == startsWith }
        }

        // Set adapter to the ViewPager
        viewPager.adapter = TabPagerAdapter(childFragmentManager, tabs)
        // The page listener is attached after this call, so the start page does not reach
        // onPageSelected; that is why the first tab is tracked explicitly below.
        viewPager.setCurrentItem(initialItem, false)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                (coordinatorLayout.getChildAt(0) as? AppBarLayout)?.setExpanded(true)
                trackTabOmniture(position)
                trackTabAnalytics(position)

            }
        })

        // Track initial tab
        trackTabOmniture(viewPager.currentItem)
        trackTabAnalytics(viewPager.currentItem)

        // The tabs have distinct PlanTab options, so this limit is never below the tab count and
        // every page stays alive.
        viewPager.offscreenPageLimit = PlanTab.values().size

        // Tab Layout
        tabLayout = rootFrame.findViewById(R.id.tabLayout)
        // Tab titles come from the adapter's getPageTitle, so they are resolved from the text keys
        // here.
        tabLayout.setupWithViewPager(viewPager)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
            // Any tab change cancels the slide and hides the sticky button; it comes back only on
            // the next non-null text from the view model.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                stickyAnimator?.cancel()
                stickyButtonHolder?.visibility = View.GONE
            }
        })

        // Adjust TabLayout
        when {
            // More than two tabs scroll and are centred; one or two tabs fill the width in fixed
            // mode.
            tabs.size > 2 -> {
                tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
                tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
            }
            else -> {
                tabLayout.tabMode = TabLayout.MODE_FIXED
                tabLayout.tabGravity = TabLayout.GRAVITY_FILL
            }
        }

        stickyButton = stickyButtonHolder.findViewById(R.id.stickyButton)
        stickyButton.let { button ->
            button.setOnClickListener { onStickyButtonClick(it) }
        }

        applyWallpaper()

        return rootFrame
    }

    /**
     * The sticky-button view model is scoped to the activity, so any fragment that gets it from
     * the same activity shares its text. Without an activity, propagateRefresh runs instead and
     * the observer is not set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { activity ->
            stickyButtonViewModel = ViewModelProviders.of(activity).get(TextKeyViewModel::class.java)
            stickyButtonViewModel.textValue.observe(viewLifecycleOwner, ::showStickyButton)
        } ?: propagateRefresh()
    }

    /**
     * The back icon is made invisible rather than gone, and its click listener is removed; the
     * close button is optional and, when present, is wired to onCloseClick.
     */
    private fun inflateTopNavigation(inflater: LayoutInflater, parent: ViewGroup) {
        val topView = inflater.inflate(R.layout.mva10_fragment_menu_top_navigation, parent, true)

        // Get back icon
        backIcon = topView.findViewById(R.id.fragment_menu_back_icon)

        // Get title, populate it programmatically
        val title: MCareTextView = topView.findViewById(R.id.fragment_menu_top_title)

        // Get close button
        val closeButton: View? = topView.findViewById(R.id.fragment_menu_close_button)

        // Perform specific actions for close button
        backIcon.visibility = View.INVISIBLE
        backIcon.setOnClickListener(null)
        closeButton?.setOnClickListener(this::onCloseClick)

        title.setSanitizedText("texts.mva10.myplan.screen.title")
    }

    /**
     * Overridden as a no-op so that this screen adds no footer content.
     */
    override fun inflateFooter(inflater: LayoutInflater?, parent: RecyclerScrollView?, savedInstanceState: Bundle?) {
        // MyPlanMenu should not provide footer elements
    }
}
