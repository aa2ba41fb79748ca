/*
 * Shows a bottom sheet where the user types a free-text rating comment and reports a page view
 * when its view is created. On Send it tracks the comment text, opens RateMeThankYouSheet and
 * closes itself. A TextWatcher on the input field toggles a warning label once the text reaches
 * 255 characters. The label is looked up in onViewCreated before the watcher is attached, because
 * the watcher reads it on every change.
 */
package com.ixvoza.mCare.ui.custom.rate

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_RATING_COMMENT
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SEND_AT_RATE_ME_COMMENT
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent.PAGE_VIEW_RATE_ME_COMMENT
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI
import org.koin.java.KoinJavaComponent

class RateMeCommentDialog : BottomSheetDialogFragment() {

    /**
     * Resolved lazily from Koin on first use, which is the page-view tracking in onCreateView.
     */
    private val analyticsTracker: AnalyticsTracker2 by KoinJavaComponent.inject<AnalyticsTracker2>(AnalyticsTracker2::class.java)

    /**
     * Warning label for the character limit; being lateinit, it must be set in onViewCreated
     * before textWatcher first fires.
     */
    lateinit var rate_me_comment_dialog_exceeded: MCareTextView

    private val textWatcher = object : TextWatcher {
        // Shows the label when the text is 255 characters or longer: 254 gives GONE and 255 gives
        // VISIBLE. It logs each change made at or past the limit. It only warns and leaves the
        // text as typed.
        override fun afterTextChanged(s: Editable) = rate_me_comment_dialog_exceeded.setVisibility(
            if (s.length >= 255) {
                AppLogger.logDebug(UI, "maximum characters reached")
                View.VISIBLE
            } else View.GONE
        )

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.logDebug(UI, "onCreate was called")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLogger.logDebug(UI, "onCreateView was called")
        // Runs when the dialog is shown. It clears the background of the sheet container and
        // forces the sheet into STATE_EXPANDED. If dialog is null no listener is set, and if the
        // container is not found the sheet is left as it is.
        dialog?.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                bottomSheet.background = null
                BottomSheetBehavior.from(bottomSheet).state =
                    BottomSheetBehavior.STATE_EXPANDED
            }
        }

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(PAGE_VIEW_RATE_ME_COMMENT))

        // attachToRoot is false because the returned view is attached by the fragment, not here.
        return inflater.inflate(R.layout.mva10_rate_me_comment_bottom_sheet_dialog_fragment, container, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logDebug(UI, "onViewCreated was called")
        rate_me_comment_dialog_exceeded = view.findViewById(R.id.rate_me_comment_dialog_exceeded)

        view.findViewById<View>(R.id.rate_me_comment_dialog_close_icon).setOnClickListener {
            // dismissAllowingStateLoss lets the close tap work even after the host has saved its
            // state.
            dismissAllowingStateLoss()
        }

        view.findViewById<TextInputEditText>(R.id.rate_me_comment_dialog_edittext)
            .run {
                // Sets the keyboard's input type through setRawInputType rather than setInputType
                // and asks for a Done action key.
                setRawInputType(InputType.TYPE_CLASS_TEXT)
                imeOptions = EditorInfo.IME_ACTION_DONE
                // Removing the watcher first ensures it is never registered twice on this field.
                removeTextChangedListener(textWatcher)
                addTextChangedListener(textWatcher)
            }

        view.findViewById<MCareButton>(R.id.rate_me_comment_dialog_send_btn)
            .setOnClickListener {
                // The comment is read from the field at tap time and sent as the
                // CONTEXT_RATING_COMMENT value; an empty field sends an empty string.
                analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(EVENT_CLICK_SEND_AT_RATE_ME_COMMENT,
                    mapOf(CONTEXT_RATING_COMMENT to view.findViewById<TextInputEditText>(R.id.rate_me_comment_dialog_edittext).text.toString())))
                // The thank-you sheet is added under the tag "RateMe" while this fragment is still
                // attached, since requireActivity throws once it is detached. Only after that is
                // this sheet dismissed.
                RateMeThankYouSheet().addDialogFragment(requireActivity(), "RateMe")
                dismissAllowingStateLoss()
            }
    }
}
