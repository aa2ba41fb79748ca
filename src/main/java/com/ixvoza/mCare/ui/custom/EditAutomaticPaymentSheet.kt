/*
 * Bottom sheet offering close, edit-amount and edit-card actions for an automatic payment.
 * onCreateView registers a show listener that strips the sheet container's background and opens it
 * fully expanded, then inflates the layout and logs a page view; onViewCreated wires the three
 * clicks. Both edit actions log their own click event, open a nav quick action with their own
 * navigation graph and a copy of this fragment's arguments, and then dismiss the sheet.
 */
package com.ixvoza.mCare.ui.custom

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI
import org.koin.java.KoinJavaComponent.inject

class EditAutomaticPaymentSheet : BottomSheetDialogFragment() {
    private val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

    companion object

    /**
     * The dialog built by BottomSheetDialogFragment is a BottomSheetDialog, and
     * design_bottom_sheet is the Material container frame around the inflated layout; clearing its
     * background lets the layout's own background show, and STATE_EXPANDED skips the peek height.
     * If the frame is not found, nothing changes.
     */
    private fun onDialogShow(dialog: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
            R.id.design_bottom_sheet
        )
        bottomSheet?.run {
            background = null
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onEditAmountClick(view: View) {
        analytics.trackClick(
            analytics.createClickContextFromAction(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_AMOUNT_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT
            )
        )
        // The title is passed as a text key. The fragment's arguments are copied into a fresh
        // Bundle, so an absent arguments bundle results in an empty Bundle rather than null.
        NavQuickActionHelper.showNavQuickAction(
            requireActivity(),
            "texts.mva10.billing.automatic.payments.creditcard.edit.title",
            R.navigation.mva10_edit_automatic_payment_data_nav_quick_action_graph,
            Bundle().also { bundle ->
                arguments?.run {
                    bundle.putAll(this)
                }
            }
        )
        // dismissAllowingStateLoss does not throw if the host state has already been saved, which
        // can happen after starting the quick action.
        dismissAllowingStateLoss()
    }

    private fun onEditCardClick(view: View) {
        analytics.trackClick(
            analytics.createClickContextFromAction(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CARD_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT
            )
        )
        // Same flow as onEditAmountClick, differing only in the tracked event and the card
        // navigation graph.
        NavQuickActionHelper.showNavQuickAction(
            requireActivity(),
            "texts.mva10.billing.automatic.payments.creditcard.edit.title",
            R.navigation.mva10_edit_automatic_payment_card_nav_quick_action_graph,
            Bundle().also { bundle ->
                arguments?.run {
                    bundle.putAll(this)
                }
            }
        )
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.logDebug(UI, "onCreate was called")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.logDebug(UI, "onCreateView was called")
        // DialogFragment creates its dialog before onCreateView and shows it later in onStart, so
        // the listener is in place before the first show.
        dialog?.setOnShowListener(this::onDialogShow)
        val view = inflater.inflate(
            R.layout.mva10_edit_automatic_payment_bottom_sheet_dialog_fragment,
            container,
            false
        ) as ViewGroup
        // Runs on every view creation, so a recreated view logs the page view again.
        analytics.trackScreen(
            analytics.createScreenContextFromEvent(
                AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT
            )
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logDebug(UI, "onViewCreated was called")
        // The three ids must exist in the inflated layout, because the lookups are used without
        // null checks.
        view.findViewById<MCareImageView>(R.id.edit_dialog_close_icon).setOnClickListener(this::onCloseClick)
        view.findViewById<MCareTextView>(R.id.edit_data).setOnClickListener(this::onEditAmountClick)
        view.findViewById<MCareTextView>(R.id.edit_card).setOnClickListener(this::onEditCardClick)
        super.onViewCreated(view, savedInstanceState)
    }
}
