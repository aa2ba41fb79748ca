/*
 * Shows a confirmation dialog as a bottom sheet, taking its content from the fragment arguments
 * and its button callbacks from the ConfirmationButtons given at construction. onCreate reads the
 * parcelled content and builds the view model. onCreateView binds that model to the layout and
 * sends a screen event when a screen context was set. onViewCreated observes the model's three
 * click events and forwards each one to the positive, negative or neutral listener with this
 * fragment. Cancelling the dialog, directly or through dismissDialog, notifies the dismiss
 * listener.
 */
package com.ixvoza.mCare.ui.custom.confirmationdialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorrania.foundation.vo.SingleEvent
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding
import com.ixvoza.mCare.ui.base.AnalyticsTrackable
import com.ixvoza.mCare.utils.debug.AppLogger

import org.koin.java.KoinJavaComponent

/**
 * A fragment representing the bottom sheet confirmation dialog.
 */
class ConfirmationDialogFragment(private val actions: ConfirmationButtons) : BottomSheetDialogFragment(), AnalyticsTrackable {
    // The system recreates the fragment through this constructor, without the builder's actions.
    constructor() : this(ConfirmationButtons())

    /**
     * Set in onCreate; onCreateView and onViewCreated depend on it already existing.
     */
    private lateinit var viewModel: ConfirmationDialogViewModel
    private val analyticsTracker: AnalyticsTracker2 by KoinJavaComponent.inject<AnalyticsTracker2>(AnalyticsTracker2::class.java)
    /**
     * Set through setScreenContext before the dialog is shown; it drives screen tracking and is
     * returned by getAnalytics.
     */
    private var udlScreenContext: UdlScreenContext? = null


    override fun getScreenName(): String {
        return this::class.java.simpleName
    }

    override fun getScreenId(): String? {
        // Null when the fragment isn't attached to an activity.
        return activity?.javaClass?.simpleName
    }

    override fun getAnalytics(): UdlScreenContext? {
        return udlScreenContext
    }

    /**
     * Callback of the BottomSheetDialog OnShowListener, intended to change the style of the fragment when showing
     * @param dialogInterface reference used to rewrite the style of the bottom sheet
     */
    private fun onShow(dialogInterface: DialogInterface) {
        // The cast relies on BottomSheetDialogFragment's default dialog being a BottomSheetDialog;
        // design_bottom_sheet is the Material container that holds the inflated layout.
        val bottomSheet = (dialogInterface as BottomSheetDialog)
                .findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            // Removing the container's background leaves only the layout's own background drawn.
            it.background = null

            val behavior = BottomSheetBehavior.from(it)
            // Opens fully expanded, so the whole content shows at once instead of a partial peek.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun onPrimaryClick(fragment: SingleEvent<Boolean>) {
        // The listener runs only when consume() yields true; any other result, including null, is
        // ignored.
        if (fragment.consume() == true) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Click on PrimaryButton was detected")
            // When the listener is null, as with the no-argument constructor, the click does
            // nothing beyond logging.
            actions.positiveListener?.onClick(this)
        }
    }

    private fun onSecondaryClick(fragment: SingleEvent<Boolean>) {
        if (fragment.consume() == true) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Click on SecondaryButton was detected")
            actions.negativeListener?.onClick(this)
        }
    }

    private fun onCloseClick(fragment: SingleEvent<Boolean>) {
        if (fragment.consume() == true) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Click on CloseButton was detected")
            actions.neutralListener?.onClick(this)
        }
    }

    override fun setScreenContext(udlScreenContext: UdlScreenContext) {
        this.udlScreenContext = udlScreenContext
    }

    fun dismissDialog() {
        if (dialog != null)
            // Going through cancel lets onCancel call the dismiss listener, so it isn't called
            // twice.
            dialog?.cancel()
        else {
            // Without a dialog, onCancel won't run, so the listener is called here before
            // dismissing.
            actions.dismissListener?.onDismiss()
            dismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // The listener runs before the base class handles the cancel.
        actions.dismissListener?.onDismiss()
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onCreate was called")
        super.onCreate(savedInstanceState)
        // A dialog the system recreated has lost its actions, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // The builder stores the content under this key; if it is missing, the non-null assertion
        // on the next statement throws.
        val initParams = arguments?.getParcelable<ConfirmationDialogContent>("CONFIRMATION_DIALOG_CONTENT_KEY")

        // create model, needs object in order to pass to viewModel
        viewModel = ConfirmationDialogViewModel(initParams!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onCreateView was called")
        // The dialog already exists at this point because DialogFragment creates it before
        // onCreateView.
        dialog?.setOnShowListener { dialogInterface: DialogInterface -> onShow(dialogInterface) }
        // The screen is tracked each time the view is created.
        udlScreenContext?.let { analyticsTracker.trackScreen(it, this) }

        // inflate layout, add view model
        val binding = ConfirmationBottomSheetDialogFragmentBinding.inflate(inflater, container, false)
        binding.setModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "onViewCreated was called")
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to the view lifecycle, so a recreated view doesn't stack duplicate
        // observers.
        viewModel.primaryEvent.observe(viewLifecycleOwner) { fragment: SingleEvent<Boolean> -> onPrimaryClick(fragment) }
        viewModel.secondaryEvent.observe(viewLifecycleOwner) { fragment: SingleEvent<Boolean> -> onSecondaryClick(fragment) }
        viewModel.tertiaryEvent.observe(viewLifecycleOwner) { fragment: SingleEvent<Boolean> -> onCloseClick(fragment) }
    }
}
