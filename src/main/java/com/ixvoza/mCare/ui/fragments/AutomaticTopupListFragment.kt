/*
 * Shows the user's automatic top-ups in a vertical list, with a horizontal row of filters above
 * it, and lets the user create, edit or switch each item on or off. The base header fragment hooks
 * build the views: setupSubheader creates the create button and the filter list, and setupContent
 * then inflates the main list and attaches the filter adapter to that filter list. onViewCreated
 * binds both lists to an activity-scoped AutomaticTopupViewModel, seeds it from the arguments or a
 * fresh load, and observes its LiveData for items, filters, refresh triggers and operation
 * results. Switching an item goes through a confirmation dialog whose confirm button asks the view
 * model to change the status. Dismissing that dialog refreshes the items, and a failed change
 * comes back as a quick-action bottom sheet. An EventBus subscription reloads the list whenever an
 * EmptyEvent is posted.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationCallback
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.model.types.SubscriptionStatus
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutomaticTopupEditDialog
import com.ixvoza.mCare.ui.custom.AutomaticTopupListAdapter
import com.ixvoza.mCare.ui.custom.ItemActionListener
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.custom.TopupFilterAdapter
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.ui.custom.confirmationdialog.DismissListener
import com.ixvoza.mCare.ui.models.AutomaticTopupViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AutomaticTopupListFragment : BaseHeaderFragment(), TopupFilterAdapter.TopupFilterCallback, ItemActionListener {

    private lateinit var mContentRecyclerView: RecyclerView
    private lateinit var filterRV: RecyclerView
    private lateinit var filterAdapter: TopupFilterAdapter
    private lateinit var viewModel: AutomaticTopupViewModel
    /**
     * Subscription to EmptyEvent on the EventBus, held so it can be disposed when the view is
     * destroyed or replaced.
     */
    private var disposable: Disposable? = null


    override fun hasBackButton(): Boolean {
        return true
    }

    override fun setHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.payments.automatic.topup.list.title")
    }

    override fun setupContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // Passing true attaches the inflated layout to the container, so inflate returns the
        // container, and findViewById searches within it.
        mContentRecyclerView = inflater.inflate(R.layout.mva10_fragment_automatic_topup_list, container, true)
            .findViewById(R.id.mva10_automatic_topup_recyclerview)
        mContentRecyclerView.setPadding(0, 0, 0, 0)
        val layoutManager = LinearLayoutManager(context)
        mContentRecyclerView.layoutManager = layoutManager
        // The filter adapter starts empty and is filled later by the filterOptions observer.
        // filterRV is lateinit and is only assigned in setupSubheader, so that hook must already
        // have run or this line throws.
        filterAdapter = TopupFilterAdapter(emptyList(),this)
        filterRV.adapter = filterAdapter
        // The page view is reported each time the content is set up.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_LIST), this)
    }

    override fun setupSubheader(inflater: LayoutInflater, container: ViewGroup) {
        val listSubheader = inflater.inflate(R.layout.mva10_automatic_topup_list_header, container, true) as ViewGroup

        val mCreateButton = listSubheader.findViewById<MCareButton>(R.id.automatic_topup_create_button)
        filterRV = listSubheader.findViewById(R.id.mva10_automatic_topup_filter_recyclerview)
        mCreateButton.setOnClickListener {
            analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_CREATE_AT_AUTOMATIC_TOPUP_LIST), this)

            // Create opens the top-up home with PAYMENT_TYPE preset to automatic top-up, so the
            // new payment is set up as a recurring one.
            Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME).navigateFragmentWithBundle(this, Bundle().apply {
                putInt("PAYMENT_TYPE", PaymentType2.AUTOMATIC_TOPUP.value)
            })
        }

        filterRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The outer and inner margins come from separate dimensions, so the first and last filters
        // can be spaced differently from the gaps between filters.
        filterRV.addItemDecoration(SpacingItemDecoration(inflater.context.resources.getDimensionPixelSize(R.dimen.automatic_topup_filters_recycler_view_outer_item_margin),
            inflater.context.resources.getDimensionPixelSize(R.dimen.automatic_topup_filters_recycler_view_inner_item_margin)))
    }

    /**
     * A null msisdn is passed through unchanged, and the view model decides what that filter
     * means.
     */
    override fun onSelected(msisdn: String?) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_FILTER_AT_AUTOMATIC_TOPUP_LIST), this)
        viewModel.applyFilter(msisdn)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The EventBus subscription is tied to the view's lifetime, not the fragment's, so a
        // recreated view subscribes again in onViewCreated.
        disposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the hosting activity, so other fragments in the same
        // activity that request AutomaticTopupViewModel share this instance and its LiveData.
        viewModel = ViewModelProviders.of(requireActivity()).get(AutomaticTopupViewModel::class.java)
        val adapter = AutomaticTopupListAdapter(this)
        mContentRecyclerView.adapter = adapter

        // A caller that already has the list passes it under ARG_AUTOMATIC_TOPUP_LIST, which
        // avoids a fetch. Otherwise the list is loaded. requireArguments throws if no arguments
        // bundle was set at all.
        if (requireArguments().containsKey("ARG_AUTOMATIC_TOPUP_LIST")) {
            viewModel.updateAutomaticTopups(arguments?.getParcelableArrayList("ARG_AUTOMATIC_TOPUP_LIST"))
        } else {
            // fetch items
            viewModel.loadAutomaticTopups()
        }

        // The view model can ask the screen to show the loader, for example when it starts a
        // refresh on its own.
        viewModel.refreshTriggerData.observe(viewLifecycleOwner, Observer {
            showLoader()
        })

        // Disposing any earlier subscription first stops a second onViewCreated from leaving two
        // live subscriptions, which would trigger two reloads per event.
        disposable?.dispose()
        disposable = EventBus.observeEvents(EmptyEvent::class.java)
            .subscribeOn(Schedulers.io())
            .subscribe { event -> onAutomaticTopupsChanged(event) }

        // Each response posted here is shown through the result overlay, tracked as the list's
        // operation-result error page.
        viewModel.topupsResponseData.observe(viewLifecycleOwner, Observer { response ->
            hideLoading()
            showOperationResultOverlay(requireActivity(), null,
                response.operationResult,
                analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_LIST_OPERATIONRESULT_ERROR)
            )
        })


        viewModel.listItems.observe(viewLifecycleOwner, Observer {
            // ListAdapter ignores a submitList call with the same list instance, so the list is
            // copied to make sure a new instance is diffed. The callback runs after the diff is
            // applied, which scrolls back to the top and only then hides the loader.
            adapter.submitList(it?.toMutableList()) {
                mContentRecyclerView.layoutManager?.scrollToPosition(0)
                hideLoading()
            }
        })
        viewModel.filterOptions.observe(viewLifecycleOwner, Observer { filterOptions ->
            hideLoading()
            // A null filter list clears the filters rather than leaving stale ones.
            filterAdapter.setItems(filterOptions ?: emptyList())
        })

        viewModel.operationResult.observe(viewLifecycleOwner, Observer {
            showOperationQuickAction(it)
        })

    }

    /**
     * Despite its name, this opens the edit dialog for the tapped item. Items whose frequency is
     * _UNKNOWN are skipped, because there is no valid periodicity to edit.
     */
    override fun onItemAdded(item: AutomaticTopup) {
        if (item.frequency == TopupPeriodicity._UNKNOWN) {
            AppLogger.logDebug(LogCategory.UI, "Unknown frequency, will not proceed to edit")
            return
        }

        // A missing day or amount is reported as an empty string, not as "null".
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_EDIT_AT_AUTOMATIC_TOPUP_LIST, mutableMapOf<Any, String>(
            TrackingKey.CONTEXT_FREQUENCY to item.frequency.toString(),
            TrackingKey.CONTEXT_TRIGGER to (item.day?.toString() ?: ""),
            TrackingKey.AMOUNT to (item.amount?.toString() ?: "")
        )), this)
        val dialog = AutomaticTopupEditDialog()
        val bundle = Bundle().apply {
            putParcelable("AUTOMATIC_TOPUP", item)
        }
        dialog.arguments = bundle
        // The edit dialog reads the item from its AUTOMATIC_TOPUP argument.
        dialog.showDialogFragment(requireActivity(), "EditAutomaticTopup")
    }

    /**
     * Called when the item's switch is used. Whether the action is suspend or activate depends on
     * the item's current status.
     */
    override fun onItemRemoved(item: AutomaticTopup) {

        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_TOGGLE_AT_AUTOMATIC_TOPUP_LIST, buildContext(item)), this)

        (ConfirmationDialogBuilder()
                .setTitle("texts.mva10.payments.automatic.topup.list.switchdisclaimer.title")
                .setSubTitle(getSwitchDisclaimerSubtitle(item.status)!!)
                .setDescription(getSwitchDisclaimerDescription(item.status)!!)
                .setPrimaryButton("texts.mva10.payments.automatic.topup.list.switchdisclaimer.confirm")
                .setSecondaryButton("texts.mva10.payments.automatic.topup.list.switchdisclaimer.cancel")
                .setPrimaryAction(createActivateListener(item))
                .setSecondaryAction(createCancelListener(item))
                .setDismissAction(createConfirmationListener())
                .setPageView(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_SWITCH_DISCLAIMER, buildContext(item)))
                .build()).showDialogFragment(activity, "onTopupItemSwitchClick")
    }

    /**
     * ACTIVE maps to the suspend text and SUSPENDED to the activate text, so the dialog describes
     * the opposite of the current state.
     */
    private fun getSwitchDisclaimerSubtitle(status: SubscriptionStatus) =
        when (status) {
            SubscriptionStatus.ACTIVE -> "texts.mva10.payments.automatic.topup.list.switchdisclaimer.subtitle.suspend"
            SubscriptionStatus.SUSPENDED -> "texts.mva10.payments.automatic.topup.list.switchdisclaimer.subtitle.activate"
            else -> null
        }

    private fun getSwitchDisclaimerDescription(status: SubscriptionStatus) =
        when (status) {
            SubscriptionStatus.ACTIVE -> "texts.mva10.payments.automatic.topup.list.switchdisclaimer.description.suspend"
            SubscriptionStatus.SUSPENDED -> "texts.mva10.payments.automatic.topup.list.switchdisclaimer.description.activate"
            else -> null
        }

    private fun createActivateListener(item: AutomaticTopup) =
        object : ButtonListener {
            override fun onClick(dialog: ConfirmationDialogFragment) {
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_CONFIRM_AUTOMATIC_TOPUP_SWITCH_DISCLAIMER, buildContext(item)), this@AutomaticTopupListFragment)
                dialog.dismiss()
                // The loader stays up until a view-model observer hides it: the list update, the
                // filter update, the response overlay or the quick action.
                showLoader()
                // The view model is handed the whole item, and its current status determines the
                // change to make.
                viewModel.changeItemStatus(item)
            }
        }

    private fun createCancelListener(item: AutomaticTopup) =
        object : ButtonListener {
            override fun onClick(dialog: ConfirmationDialogFragment) {
                analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_CANCEL_AUTOMATIC_TOPUP_SWITCH_DISCLAIMER, buildContext(item)), this@AutomaticTopupListFragment)
                // Cancel uses dismissDialog, not dismiss. In both paths the dismiss listener
                // refreshes the list.
                dialog.dismissDialog()
            }
        }

    private fun createConfirmationListener() =
        object : DismissListener {
            override fun onDismiss() {
                viewModel.refreshItems()
            }
        }

    /**
     * Shown for each operationResult payload. It uses a warning icon and is tracked as a
     * state-change error page, with the payload's item as context.
     */
    private fun showOperationQuickAction(item: AutomaticTopupViewModel.AutomaticTopupRequestPayload) {
        hideLoading()
        (ConfirmationQuickActionBuilder()
            .setIcon(R.drawable.ic_warning_mid)
            .setTitle(item.operationResult.getTitleText())
            .setSubTitle(item.operationResult.getDescriptionText())
            .setConfirmationButtonText(item.operationResult.getPrimaryButtonLabel())
            .setPositiveAction(object : ConfirmationCallback {
                // The OK button only closes the sheet and records the click. It triggers no
                // reload.
                override fun onConfirmation(dialogFragment: BottomSheetDialogFragment) {
                    dialogFragment.dismiss()
                    analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_OK_AUTOMATIC_TOPUP_STATE_CHANGE_ERROR, buildContext(item.item)), this@AutomaticTopupListFragment)
                }
            })
            .build()).showDialogFragment(requireActivity() as AppCompatActivity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_STATE_CHANGE_ERROR, buildContext(item.item)))

    }

    private fun onAutomaticTopupsChanged(event: EmptyEvent) {
        AppLogger.logDebug(LogCategory.UI,"Got an AutomaticTopupsChanged event, will refresh list")
        // Reloads the full list. The call happens on the thread that delivers the event, which the
        // io scheduler can place off the main thread.
        viewModel.loadAutomaticTopups()
    }

    /**
     * With a local fallback, the subtitle is the description. Otherwise the description serves as
     * the title and subDescription as the subtitle. A null text becomes an empty string.
     */
    private fun ScreenContent.getDescriptionText() =
        if(isLocalFallbackFromRequest) description?.toString()?: "" else subDescription?.toString()?: ""


    private fun ScreenContent.getTitleText() =
        if(isLocalFallbackFromRequest) title?.toString()?: "" else description?.toString()?: ""

    /**
     * Uses the first button's label, or the localized OK text when there are no buttons or that
     * label is null.
     */
    private fun ScreenContent.getPrimaryButtonLabel() = buttons.getOrNull(0)?.label?.toString() ?: StringUtils.getText("texts.inapp.ok")

    companion object

    /**
     * Shared tracking context. CONTEXT_ENABLE is "true" when the item is SUSPENDED, meaning the
     * switch would enable it. For example, an ACTIVE item gives "false".
     */
    private fun buildContext(item: AutomaticTopup): MutableMap<Any, String> {
        val statusBoolean = item.status == SubscriptionStatus.SUSPENDED
        return mutableMapOf(
            TrackingKey.CONTEXT_FREQUENCY to item.frequency.toString(),
            TrackingKey.CONTEXT_TRIGGER to (item.day?.toString() ?: ""),
            TrackingKey.AMOUNT to (item.amount?.toString() ?: ""),
            TrackingKey.CONTEXT_ENABLE to statusBoolean.toString()
        )
    }


}
