/*
 * Shows a bottom sheet for an existing automatic top-up with close, edit-data and edit-card
 * actions. The top-up arrives as a Parcelable argument. If it is missing, the sheet dismisses
 * itself before any view exists. Opening the sheet and each edit click are reported to analytics
 * with the top-up's frequency, day and amount. An edit click passes all of the sheet's arguments
 * on to a quick-action navigation graph and then closes the sheet.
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
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent

class AutomaticTopupEditDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView before any view exists. Because the click handlers are attached only to
     * that view, they always find this property set.
     */
    private lateinit var originalAutomaticTopup: AutomaticTopup

    /**
     * Resolved through Koin on the first call to getAnalytics, not when the dialog is constructed.
     */
    private val analyticsTracker: Lazy<AnalyticsTracker2> = KoinJavaComponent.inject(AnalyticsTracker2::class.java)

    companion object {
        const val AUTOMATIC_TOPUP_ARG = "AUTOMATIC_TOPUP"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onCreate was called")

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onCreateView was called")

        arguments?.getParcelable<AutomaticTopup>(AUTOMATIC_TOPUP_ARG)?.let {
            originalAutomaticTopup = it
        } ?: run {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Invalid Automatic Topup provided! Closing")
            dismissAllowingStateLoss()

            return null
        }

        // Runs when the dialog is shown, after the sheet container exists in the dialog.
        dialog?.setOnShowListener { dialogInterface ->
            with(dialogInterface as BottomSheetDialog) {
                // Clears the container's own background so the layout's background shows through,
                // and opens the sheet fully expanded instead of half open.
                findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
                    it.background = null
                    BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }

        val container =
            inflater.inflate(
                R.layout.mva10_edit_automatic_topup_initial_bottom_sheet_dialog_fragment,
                container,
                false
            ) as ViewGroup

        // Variables for customizing the tracker
        val frequencyScreen = originalAutomaticTopup.frequency.toString()
        // A null day or amount is tracked as an empty string. The same three values are built
        // again in each click handler.
        val day = originalAutomaticTopup.day?.toString() ?: ""
        val amount = originalAutomaticTopup.amount?.toString() ?: ""

        //loading analytics context
        val analytics = getAnalytics()
        analytics.trackScreen(
            analytics.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP,
                mapOf(
                    TrackingKey.CONTEXT_FREQUENCY to frequencyScreen,
                    TrackingKey.CONTEXT_TRIGGER to day,
                    TrackingKey.AMOUNT to amount
                )
            )
        )
        return container
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onViewCreated was called")


        view.findViewById<MCareImageView>(R.id.automatic_topup_edit_dialog_close_icon)
            .setOnClickListener {
                onCloseClicked(it)
            }

        view.findViewById<MCareTextView>(R.id.automatic_topup_edit_data)
            .setOnClickListener {
                onEditDataClicked(it)
            }

        view.findViewById<MCareTextView>(R.id.automatic_topup_edit_card)
            .setOnClickListener {
                onEditCardClicked(it)
            }

        super.onViewCreated(view, savedInstanceState)
    }

    private fun onCloseClicked(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onEditDataClicked(view: View) {
        val analytics = getAnalytics()
        val frequency = originalAutomaticTopup.frequency.toString()
        val day = originalAutomaticTopup.day?.toString() ?: ""
        val amount = originalAutomaticTopup.amount?.toString() ?: ""

        analytics.trackClick(
            analytics.createClickContextWithData(
                ScreenEvent.EVENT_CLICK_DATA_AT_EDIT_AUTOMATIC_TOPUP,
                mapOf(
                    TrackingKey.CONTEXT_FREQUENCY to frequency,
                    TrackingKey.CONTEXT_TRIGGER to day,
                    TrackingKey.AMOUNT to amount
                )
            )
        )

        val bundle = Bundle()
        // All original arguments are copied, so the next flow receives the same top-up under
        // AUTOMATIC_TOPUP_ARG.
        arguments?.let {
            bundle.putAll(it)
        }
        NavQuickActionHelper.showNavQuickAction(requireActivity(), "texts.mva10.payments.automatic.topup.edit.title", R.navigation.mva10_edit_automatic_topup_data_nav_quick_action_graph, bundle)

        // Closes this sheet after the quick action has been started. The state-loss variant still
        // dismisses if the activity has already saved its state.
        dismissAllowingStateLoss()
    }

    private fun onEditCardClicked(view: View) {
        val analytics = getAnalytics()
        val frequency = originalAutomaticTopup.frequency.toString()
        val day = originalAutomaticTopup.day?.toString() ?: ""
        val amount = originalAutomaticTopup.amount?.toString() ?: ""

        analytics.trackClick(
            analytics.createClickContextWithData(
                ScreenEvent.EVENT_CLICK_CARD_AT_EDIT_AUTOMATIC_TOPUP,
                mapOf(
                    TrackingKey.CONTEXT_FREQUENCY to frequency,
                    TrackingKey.CONTEXT_TRIGGER to day,
                    TrackingKey.AMOUNT to amount
                )
            )
        )

        val bundle = Bundle()
        arguments?.let {
            bundle.putAll(it)
        }
        // Same steps as the edit-data path, but it opens the card editing graph.
        NavQuickActionHelper.showNavQuickAction(requireActivity(), "texts.mva10.payments.automatic.topup.edit.title", R.navigation.mva10_edit_automatic_topup_card_nav_quick_action_graph, bundle)

        dismissAllowingStateLoss()
    }

    private fun getAnalytics(): AnalyticsTracker2 = analyticsTracker.value
}
