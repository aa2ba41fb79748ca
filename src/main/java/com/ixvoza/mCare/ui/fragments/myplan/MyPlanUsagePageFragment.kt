/*
 * Shows the usage tab of a plan screen. It gets a PortfolioViewModel, turns each list it emits
 * into rows for MyPlanUsageAdapter, and handles the adapter's callbacks by logging clicks and
 * opening links or a dialog. Rows whose details have not arrived yet are left out, one loading row
 * stands in for all of them, and an empty result shows an error text instead. The recycler view
 * and adapter come from inflateContent and are reached with safe calls, so a list that arrives
 * while the adapter is null is dropped.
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
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.extensions.bindOperationResult
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.ChannelPack
import com.ixvoza.mCare.model.UsageCounter2
import com.ixvoza.mCare.model.UsageItemConfig
import com.ixvoza.mCare.model.WidgetMenuItem
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.UsageSection
import com.ixvoza.mCare.ui.custom.MyPlanUsageAdapter
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.models.PortfolioViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class MyPlanUsagePageFragment: MyPlanBaseFragment(), MyPlanUsageAdapter.UsageActionListener {

    private var recyclerView: RecyclerView? = null
    private var adapter: MyPlanUsageAdapter? = null
    /**
     * Assigned in onViewCreated and scoped to this fragment, so it outlives a recreated view.
     */
    private lateinit var viewModel: PortfolioViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this)[PortfolioViewModel::class.java]

        // Any emission shows the loader, and its value is ignored.
        viewModel.actions.observe(viewLifecycleOwner) {
            showLoading()
        }

        viewModel.zoneLiveData.observe(viewLifecycleOwner) {
            showResponseError(it)
        }

        // The list is rebuilt from scratch on every emission. Items keep their original order, and
        // hidden ones are skipped.
        viewModel.portfolioItemsLiveData.observe(viewLifecycleOwner) {

            val filtered = mutableListOf<PortfolioViewModel.PortfolioItem>()
            var shouldShowLoading = false

            // A null list adds nothing and sets no loading flag, so it ends in the empty-list
            // error text.
            it?.forEach { portfolioItem ->
                when (portfolioItem.item.type) {
                    // For example, an in-plan item with null inPlanUsage followed by an add-on
                    // item with addonUsage set gives the rows add-on, then loading.
                    UsageSection.USAGEINPLAN_XL -> {
                        if (portfolioItem.inPlanUsage == null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEINPLAN_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    UsageSection.USAGEADDON_XL -> {
                        if (portfolioItem.addonUsage == null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEADDON_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    UsageSection.USAGEEXTRATARIFF_XL -> {
                        if (portfolioItem.extraTariff == null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEEXTRATARIFF_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    // This item is hidden only when services is null and portfolioRequested is
                    // true; with services null and no request made, it stays visible.
                    UsageSection.USAGEACCOUNTNUMBERS_XL -> {
                        if (portfolioItem.services == null && portfolioItem.portfolioRequested) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEACCOUNTNUMBERS_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    UsageSection.USAGEEXTRASPENDINGLIMITS_XL -> {
                        if (portfolioItem.pendingLimits == null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEEXTRASPENDINGLIMITS_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    // Unlike the other cases, this one checks no data field: the item stays hidden
                    // for as long as portfolioRequested is true.
                    UsageSection.USAGEFIXEDPLAN_XL -> {
                        if (portfolioItem.portfolioRequested) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEFIXEDPLAN_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    UsageSection.USAGEFIXEDCHANNELPACKS_XL -> {
                        if (portfolioItem.fixedChannelPacks == null) {
                            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEFIXEDCHANNELPACKS_XL is requesting details. Will hide and put loading")
                            portfolioItem.visible = false
                            shouldShowLoading = true
                        }
                    }
                    else -> {
                    }
                }
                // The check reads the flag as it now stands, so an item that was already invisible
                // stays out even in the else branch.
                if (portfolioItem.visible) {
                    filtered .add(portfolioItem)
                }
            }

            // Only one loading row is added however many items are pending, and it always comes
            // last.
            if (shouldShowLoading) {
                filtered.add(PortfolioViewModel.PortfolioItem(UsageItemConfig(UsageSection._LOADING)))
            }

            // This is reached only when no item is visible and none is pending.
            if (filtered.isEmpty()) {
                showErrorMessage(StringUtils.getText("texts.mva10.myplan.usage.config.empty.list"))
            }
            else {
                // The content is shown before the adapter gets the new list.
                showContent()
                adapter?.submitList(filtered)
            }
        }

        // The load starts after every observer is registered, so its results reach all of them.
        viewModel.loadPortfolio()
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?) {
        // With attachToRoot true, inflate returns container itself, so the cast holds only when
        // container is a FrameLayout.
        val pageContentView = inflater.inflate(R.layout.mva10_fragment_my_plan_page_usage, container, true) as FrameLayout
        contentFrameLayout = pageContentView

        contentFrameLayout.setBackgroundColor(ContextCompat.getColor(inflater.context,R.color.PALETTE_Vodafone_Neutral_EB))
        recyclerView  = (contentFrameLayout.findViewById<View>(R.id.mva10_my_plan_usage_recyclerview) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
        }

        adapter = MyPlanUsageAdapter(requireContext(), this)
        recyclerView?.adapter = adapter

        // Only in-place change notifications jump back to the top; inserts, removals and moves
        // leave the scroll position alone.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                // This skips the scroll when the adapter is null or has no items.
                if ((adapter?.itemCount ?: 0) > 0){
                    recyclerView?.scrollToPosition(0)
                }
            }
        })
    }

    /**
     * Items with no clickAction do nothing. A null title is tracked as an empty text key.
     */
    override fun onSubItemClick(v: View, item: WidgetMenuItem) {
        item.clickAction?.let {
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.CLICK_EVENT_USAGE_MENU_ITEM, mapOf(
                TrackingKey.CONTEXT_TITLE to StringUtils.getText(item.title),
                TrackingKey.CONTEXT_TITLE_TEXTKEY to (item.title ?: ""),
                TrackingKey.CONTEXT_DEEPLINK to it)), this)
            openLink(Link.fromUrl(it))
        }
    }

    override fun onCurrentLimitToggle(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.CLICK_EVENT_USAGE_EXTRA_SPENDING_LIMIT_EXPAND), this)
    }

    override fun onCurrentLimitChangeClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.CLICK_EVENT_USAGE_EXTRA_SPENDING_LIMIT_CHANGE), this)
        openLink(Link.fromLinkDescriptor(LinkDestination.EXTRA_LIMITS_HOME))
    }

    /**
     * Only counters with lock info respond; a null counter, or one with no lock info, is ignored.
     */
    override fun onCounterCardClick(view: View, counter: UsageCounter2?) {

        if (counter == null) return
        val info = counter.counterLockInfo

        if (info != null){
            // A missing name key or lock type is sent as an empty string.
            val section = counter.counterName?.key ?: ""
            val lockType = info.lockType?.toString() ?: ""
            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.CLICK_EVENT_USAGE_LOCKED_COUNTER, mapOf(
                TrackingKey.CONTEXT_TITLE to counter.counterName.toString(),
                TrackingKey.CONTEXT_TITLE_TEXTKEY to section,
                TrackingKey.CONTEXT_COUNTER_LOCK to lockType)), this)

                // The dialog content comes from the lock info through bindOperationResult,
                // together with a page-view context, and the dialog is shown under the tag
                // UsageCounterLock.
                ConfirmationDialogBuilder().apply {
                    bindOperationResult(info, analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_LOCKED_COUNTER_CONFIRMATION,
                        mapOf(TrackingKey.CONTEXT_COUNTER_LOCK to (info.lockType?.toString() ?: ""))), true)
                }.build().showDialogFragment(activity, "UsageCounterLock")
        }
    }

    override fun onSecureNetClick(view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.CLICK_EVENT_USAGE_VODAFONE_SECURE_NET), this)
        openLink(Link.fromLinkDescriptor(LinkDestination.SUPPLEMENTS_HOME))
    }

    /**
     * The click is tracked even for a null pack, with an empty name, but a link opens only when
     * the pack has a url.
     */
    override fun onFixedChannelPackClick(view: View, pack: ChannelPack?) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.CLICK_EVENT_USAGE_TV_SUBSCRIBED_PACKAGE, mapOf(
            TrackingKey.CONTEXT_TITLE to (pack?.name ?: ""))), this)
        pack?.url?.let {
            openLink(Link.fromPageTypeAndUrl(MenuType.URL, it))
        }
    }

    /**
     * Every visibility change resets the list to the top, and the tab page view is logged only
     * when the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        recyclerView?.fling(0, 0)
        recyclerView?.scrollToPosition(0)

        if (isVisibleToUser) {
            // The map's initial capacity is sized for its single key.
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_TAB_USAGE, HashMap<TrackingKey, String>(1).apply {
                put(TrackingKey.IS_TAB_ELEMENT_VIEW, "true")
            }), this)
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    companion object {
        /**
         * Each call returns a new instance with an empty arguments bundle.
         */
        fun newInstance(): MyPlanUsagePageFragment {
            return MyPlanUsagePageFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
