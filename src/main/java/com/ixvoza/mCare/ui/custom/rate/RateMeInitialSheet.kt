/*
 * Shows the first rate-me step as a bottom sheet that asks whether the user is satisfied, then
 * routes the answer. Each answer is recorded as a click event with a true or false satisfaction
 * flag. A no opens RateMeCommentDialog. A yes stores the never-show-again preference and tries to
 * open the store, falling back to RateMeThankYouSheet when that launch returns false. Follow-up
 * dialogs are added to the hosting activity under the tag "RateMe" before this sheet dismisses
 * itself.
 */
package com.ixvoza.mCare.ui.custom.rate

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
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.utils.StoreLauncher
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

class RateMeInitialSheet : BottomSheetDialogFragment() {
    /**
     * Resolved lazily from Koin on first use, which happens in onCreateView when the page view is
     * tracked.
     */
    private val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onCreate was called")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onCreateView was called")

        // The safe call skips this when the fragment has no dialog; otherwise the listener runs
        // each time the dialog is shown and opens the sheet fully.
        dialog?.setOnShowListener { expandBottomSheet(it) }

        val view = inflater.inflate(
            R.layout.mva10_rate_me_initial_bottom_sheet_dialog_fragment,
            container,
            false
        ) as ViewGroup
        // A page view is logged every time the view is created, so a recreated fragment logs it
        // again.
        analytics.trackScreenOnly(analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_RATE_ME))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onViewCreated was called")

        view.findViewById<MCareImageView>(R.id.rate_me_initial_dialog_close_icon)
            .setOnClickListener { onCloseClicked(it) }
        view.findViewById<MCareButton>(R.id.rate_me_initial_dialog_no_btn)
            .setOnClickListener { onNoClicked(it) }
        view.findViewById<MCareButton>(R.id.rate_me_initial_dialog_yes_btn)
            .setOnClickListener { onYesClicked(it) }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Looks up the Material sheet container and does nothing if it is missing. Clearing its
     * background leaves only the inflated layout's own look, and forcing STATE_EXPANDED shows the
     * whole sheet instead of a partly collapsed one.
     */
    private fun expandBottomSheet(it: DialogInterface) {
        (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.apply {
            background = null
            BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun onCloseClicked(view: View) {
        // Dismisses without throwing even if the activity state has already been saved.
        this.dismissAllowingStateLoss()
    }

    private fun onNoClicked(view: View) {
        analytics.trackClick(
            analytics.createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SUBMIT_USER_SATISFACTION_AT_RATE_ME,
                mapOf(
                    AnalyticsTracker2.TrackingKey.CONTEXT_USER_SATISFIED to "false"
                )
            )
        )

        AppLogger.logDebug(
            AppLogger.LogCategory.UI,
            "User clicked no (not satisfied)... will proceed to comment"
        )
        showCommentDialog()
    }

    private fun onYesClicked(view: View) {
        analytics.trackClick(
            analytics.createClickContextWithData(
                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SUBMIT_USER_SATISFACTION_AT_RATE_ME,
                mapOf(
                    AnalyticsTracker2.TrackingKey.CONTEXT_USER_SATISFIED to "true"
                )
            )
        )

        AppLogger.logDebug(
            AppLogger.LogCategory.UI,
            "User clicked yes (satisfied).Setting NEVER_SHOW_RATE_ME_AGAIN"
        )
        // The flag is written before the store launch, so it holds whatever the launch returns.
        AppPreferences.neverShowRateMeAgainPref.writeValue(true)
        val result = StoreLauncher.launchStore(requireActivity())
        // Only a failed launch falls through to the thank-you sheet.
        if (!result) {
            showThankYouDialog()
        }
    }

    private fun showCommentDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Proceeding to Comment Dialog")
        // The next dialog is added before this one is dismissed; requireActivity throws if the
        // fragment is no longer attached.
        RateMeCommentDialog().addDialogFragment(requireActivity(), "RateMe")
        dismissAllowingStateLoss()
    }

    private fun showThankYouDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Proceeding to Thank You Dialog")
        RateMeThankYouSheet().addDialogFragment(requireActivity(), "RateMe")
        dismissAllowingStateLoss()
    }
}
