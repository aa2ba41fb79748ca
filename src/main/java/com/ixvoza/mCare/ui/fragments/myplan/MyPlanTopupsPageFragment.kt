/*
 * Shows the My Plan top-up widgets as a vertical list and turns each widget action into
 * navigation. Data comes from a ZoneViewModel shared by the whole activity. onViewCreated
 * registers observers and calls loadZone, and the loaded items reach onPlansLoaded, which builds a
 * TopupsAdapter with this fragment as its listener. An EventBus subscription reloads the zone
 * whenever an EmptyEvent is posted, and it lives from onViewCreated to onDestroyView. Each click
 * handler records an analytics click before opening a link, and some links carry a Bundle of
 * payment extras.
 */
package com.ixvoza.mCare.ui.fragments.myplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.MyPlanTopupsWidgetConfig
import com.ixvoza.mCare.model.WidgetMenuItem
import com.ixvoza.mCare.model.responses.ZoneItemsResponse
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.custom.TopupsAdapter
import com.ixvoza.mCare.ui.models.ZoneViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class MyPlanTopupsPageFragment : MyPlanBaseFragment(), TopupsAdapter.TopupsActionListener {

    /**
     * Holds the EventBus subscription; it is disposed in onDestroyView and again before each new
     * subscription in onViewCreated.
     */
    private var disposable: Disposable? = null
    /**
     * Stays null until inflateContent runs, so every access uses safe calls.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned in onViewCreated before the EventBus subscription starts, so
     * onAutomaticTopupsChanged never sees it uninitialized.
     */
    private lateinit var viewModel: ZoneViewModel

    /**
     * Ignores the event's value; any emission on actionEventsLive triggers propagateRefresh.
     */
    private fun reloadOnChange(result: Any?) = this.propagateRefresh()
    /**
     * Passes the whole zone response to showResponseError; the list itself is filled by
     * onPlansLoaded.
     */
    private fun showTopups(result: ZoneItemsResponse) = showResponseError(result)

    /**
     * The adapter is replaced on every emission, so a null list becomes an empty one and clears
     * old rows instead of leaving them on screen.
     */
    private fun onPlansLoaded(plans: List<MyPlanTopupsWidgetConfig>?) {
        hideLoading()
        recyclerView?.adapter = TopupsAdapter(plans ?: emptyList(), this)
        // Null and empty both show the empty-list text, while the adapter is still set.
        if (plans.isNullOrEmpty()) {
            showErrorMessage(StringUtils.getText("texts.mva10.myplan.topup.config.empty.list"))
        }
    }

    /**
     * Only asks the view model to load again; the new items come back through zoneItemsLive to
     * onPlansLoaded.
     */
    private fun onAutomaticTopupsChanged(event: EmptyEvent) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Got an AutomaticTopupsChanged event, will refresh tab configuration")
        viewModel.loadZone()
    }

    // region Click handlers
    override fun onMenuItemClick(v: View, item: MyPlanTopupsWidgetConfig, menuItem: WidgetMenuItem) {
        // Null title, action or screen action are sent as empty strings, so the click is tracked
        // even when there is nothing to open.
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_WIDGET_MENU_ITEM, mapOf(
                        AnalyticsTracker2.TrackingKey.CONTEXT_TITLE to (menuItem?.title ?: ""),
                        AnalyticsTracker2.TrackingKey.CONTEXT_DEEPLINK to (menuItem?.clickAction ?: ""),
                        AnalyticsTracker2.TrackingKey.SCREEN_ACTION to (getAnalytics()?.action ?: "")
                )),
                this
        )
        // Navigation happens only when the menu item has a clickAction URL.
        menuItem?.clickAction?.let { openLink(Link.fromUrl(it)) }
    }

    override fun onAutomaticHistoryClick(v: View, item: MyPlanTopupsWidgetConfig) {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_AUTOMATIC_TOPUPS_HISTORY),
                this
        )
        openLink(Link.fromLinkDescriptor(LinkDestination.AUTOMATIC_TOPUP_HISTORY))
    }

    override fun onRecurringListClick(v: View, item: MyPlanTopupsWidgetConfig) {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_ACTIVE_RECURRING_TOPUPS_AT_MOVEMENTS_AND_SOS),
                this
        )
        openLink(Link.fromLinkDescriptor(LinkDestination.PAYMENTS_RECHARGE_LIST))
    }

    override fun onAutomaticListClick(v: View, item: MyPlanTopupsWidgetConfig) {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_AUTOMATIC_TOPUPS_LIST),
                this
        )
        openLink(Link.fromLinkDescriptor(LinkDestination.AUTOMATIC_TOPUP_LIST))
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // With attachToRoot set to true, inflate returns the container itself, so the cast
        // requires the container to be a FrameLayout, and the background is set on it.
        inflater.inflate(R.layout.mva10_fragment_my_plan_page_usage, container, true).also {
            contentFrameLayout = (it as FrameLayout).also { it.setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.PALETTE_Vodafone_Neutral_EB)) }
            recyclerView = contentFrameLayout.findViewById<View>(R.id.mva10_my_plan_usage_recyclerview) as RecyclerView
            recyclerView?.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.VERTICAL, false)
        }
    }

    override fun onRecurringCreateClick(v: View, item: MyPlanTopupsWidgetConfig) {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_RECURRING_TOPUP_AT_MOVEMENTS_AND_SOS),
                this
        )
        // The payments screen reads PAYMENT_TYPE as an int and RECURRING_TOPUP_OPERATION as the
        // enum's string form.
        openLink(Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME), Bundle().apply {
            putInt("PAYMENT_TYPE", PaymentType2.RECURRING_TOPUP.value)
            putString("RECURRING_TOPUP_OPERATION", RecurringTopupOperationType.CREATE.toString())
        })
    }
    // endregion Click handlers

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops EventBus events from reloading the zone after the view is gone.
        disposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Plans
        viewModel = ViewModelProviders.of(requireActivity()).get(ZoneViewModel::class.java)
        // Observers bind to viewLifecycleOwner and are registered before loadZone, so the first
        // result reaches them and they detach with the view.
        viewModel.actionEventsLive.observe(viewLifecycleOwner, ::reloadOnChange)
        viewModel.zoneResultLive.observe(viewLifecycleOwner, ::showTopups)
        viewModel.zoneItemsLive.observe(viewLifecycleOwner, ::onPlansLoaded)
        // Starts loading on every view creation, including when the view is recreated.
        viewModel.loadZone()
        // Automatic topup changes listen
        disposable?.dispose()
        // Matches on event class only, so any EmptyEvent on the bus causes a reload.
        disposable = EventBus.observeEvents(EmptyEvent::class.java)
                .subscribeOn(Schedulers.io())
                .subscribe(::onAutomaticTopupsChanged)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Scrolls back to the top on every visibility change, whether the tab is being shown or
        // hidden.
        recyclerView?.fling(0, 0)
        recyclerView?.scrollToPosition(0)
        // The page view is sent only when the tab becomes visible, with IS_TAB_ELEMENT_VIEW set to
        // "true".
        if (isVisibleToUser) {
            analyticsTracker.trackScreen(
                    analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TAB_MOVEMENTS_AND_SOS, HashMap<Any, String>(1)
                            .also { it[AnalyticsTracker2.TrackingKey.IS_TAB_ELEMENT_VIEW] = "true" }),
                    this
            )
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onAutomaticCreateClick(v: View, item: MyPlanTopupsWidgetConfig) {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CREATE_AUTOMATIC_TOPUP),
                this
        )
        // Goes to the same destination as onSimpleTopupClick, but PAYMENT_TYPE marks it as an
        // automatic top-up.
        openLink(Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME), Bundle().apply {
            putInt("PAYMENT_TYPE", PaymentType2.AUTOMATIC_TOPUP.value)
        })
    }

    override fun onSimpleTopupClick(v: View, item: MyPlanTopupsWidgetConfig) {
        analyticsTracker.trackClick(
                analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_TOPUP_AT_MOVEMENTS_AND_SOS),
                this
        )
        // Opens the top-up home with no extras, so no payment type is preset.
        openLink(Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME))
    }

    companion object {
        /**
         * Always attaches an empty arguments Bundle to the new fragment.
         */
        fun newInstance(sessionOwner: Session): MyPlanTopupsPageFragment {
            return MyPlanTopupsPageFragment().also {
                it.arguments = Bundle()
            }
        }
    }
}
