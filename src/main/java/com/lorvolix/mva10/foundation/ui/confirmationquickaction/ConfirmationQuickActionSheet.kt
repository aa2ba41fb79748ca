package com.lorvolix.mva10.foundation.ui.confirmationquickaction

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.lorrania.foundation.vo.SingleEvent
import com.lorvolix.mva10.foundation.R
import com.lorvolix.mva10.foundation.databinding.ConfirmationQuickActionBinding

/**
 * Predefined quickaction sheet to display.
 * @see ConfirmationQuickActionBuilder
 */
class ConfirmationQuickActionSheet(
  private val actions: ConfirmationListeners
) : BottomSheetDialogFragment() {
  // The system recreates the fragment through this constructor, without the builder's actions.
  constructor() : this(ConfirmationListeners())

  private lateinit var confirmationQuickActionViewModel: ConfirmationQuickActionViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A sheet the system recreated has lost its actions, so it closes.
    if (savedInstanceState != null) dismissAllowingStateLoss()
    // Throws unless the arguments carry the config, so sheets must be created through
    // ConfirmationQuickActionBuilder.
    val config: ConfirmationQuickActionConfig = arguments?.getParcelable("CONFIRMATION_QUICK_ACTION_KEY")!!
    confirmationQuickActionViewModel = ConfirmationQuickActionViewModel(config)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // The container view exists only once the dialog is shown, so its background is cleared then.
    dialog?.setOnShowListener { applyTransparentBackground(it) }
    return ConfirmationQuickActionBinding.inflate(inflater, container, false).apply {
      model = confirmationQuickActionViewModel
    }.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Observers bind to the view lifecycle, so they stop when the view is destroyed and the
    // fragment can outlive it.
    confirmationQuickActionViewModel.dismissEvent.observe(viewLifecycleOwner) { handleDismissClick(it) }
    confirmationQuickActionViewModel.confirmEvent.observe(viewLifecycleOwner) { handleConfirmClick(it) }
    confirmationQuickActionViewModel.cancelEvent.observe(viewLifecycleOwner) { handleCancelClick(it) }
  }

  /**
   * Each event reaches the callback of its own name: dismiss the dismiss callback, confirm the
   * confirm callback and cancel the cancel callback. New observers first receive the initial
   * SingleEvent(false), which these checks ignore; only a triggered true event fires a callback.
   */
  private fun handleDismissClick(singleEvent: SingleEvent<Boolean>) {
    if (singleEvent.consume() == true) {
      actions.dismissCallback?.onConfirmation(this)
    }
  }

  private fun handleConfirmClick(singleEvent: SingleEvent<Boolean>) {
    if (singleEvent.consume() == true) {
      actions.confirmCallback?.onConfirmation(this)
    }
  }

  private fun handleCancelClick(singleEvent: SingleEvent<Boolean>) {
    if (singleEvent.consume() == true) {
      actions.cancelCallback?.onConfirmation(this)
    }
  }

  companion object {
    /**
     * Removes the background of the bottom sheet container.
     */
    private fun applyTransparentBackground(dialog: DialogInterface) {
      (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.background = null
    }
  }
}
