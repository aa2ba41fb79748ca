/*
 * Shows the closing thank-you bottom sheet of the rate-me flow, which RateMeInitialSheet opens
 * when the store cannot be launched. Creating the view logs a page view and registers a show
 * listener that expands the sheet, while the close icon only dismisses it.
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
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

class RateMeThankYouSheet : BottomSheetDialogFragment() {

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

        // Runs once the dialog is shown, clearing the container background and expanding the sheet
        // fully.
        dialog?.setOnShowListener { expandBottomSheet(it) }

        // The page view is logged before inflation, once for each view creation.
        analytics.trackScreenOnly(analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_RATE_ME_THANK_YOU))
        val view = inflater.inflate(
            R.layout.mva10_rate_me_thank_you_bottom_sheet_dialog_fragment,
            container,
            false
        ) as ViewGroup
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onViewCreated was called")

        view.findViewById<MCareImageView>(R.id.rate_me_thank_you_dialog_close_icon)
                .setOnClickListener { onCloseClicked(it) }
    }

    private fun expandBottomSheet(it: DialogInterface) {
        (it as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.apply {
            background = null
            BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Declared after the methods but delegated lazily through Koin, so it is resolved on first
     * access in onCreateView.
     */
    private val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

    private fun onCloseClicked(view: View) {
        // Allows dismissal even after the activity state has been saved.
        this.dismissAllowingStateLoss()
    }
}
