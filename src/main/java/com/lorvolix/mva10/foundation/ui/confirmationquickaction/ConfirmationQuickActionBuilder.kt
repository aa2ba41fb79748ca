/*
 * Builds a ConfirmationQuickActionSheet through chained setters. Texts, icon and the cancel-button
 * flag are packed into a ConfirmationQuickActionConfig in the sheet's arguments, while the
 * callbacks reach the sheet through its constructor in a ConfirmationListeners object. Every
 * callback starts as an action that only dismisses the sheet.
 */
package com.lorvolix.mva10.foundation.ui.confirmationquickaction

import android.os.Bundle
import androidx.annotation.DrawableRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ConfirmationQuickActionBuilder {

  private var title: String = ""
  private var subTitle: String = ""
  private var confirmationButtonText: String = ""
  private var cancelButtonText: String? = null
  private var hasCancelButton: Boolean = false

  @DrawableRes private var icon: Int? = null

  /**
   * The same ConfirmationListeners instance goes to every sheet this builder builds, so a setter
   * called after build still changes that sheet's callbacks. The sheet runs cancelCallback when
   * the close image is clicked, and no setter here replaces it.
   */
  private val actions = ConfirmationListeners().apply {
    cancelCallback = DefaultCancelAction()
    confirmCallback = DefaultConfirmAction()
    dismissCallback = DefaultNeutralAction()
  }

  fun build(): ConfirmationQuickActionSheet = ConfirmationQuickActionSheet(actions)
        .apply {
          arguments = Bundle().apply {
            putParcelable(
                    "CONFIRMATION_QUICK_ACTION_KEY",
                    ConfirmationQuickActionConfig(
                            icon,
                            confirmationButtonText,
                            cancelButtonText,
                            title,
                            subTitle,
                            hasCancelButton
                    )
            )
          }
        }

  /**
   * The only way to set hasCancelButton, which the config exposes as isSecondaryButtonVisible;
   * without this call it stays false and cancelButtonText stays null.
   */
  fun setCancelButtonText(cancelButtonText: String): ConfirmationQuickActionBuilder {
    this.cancelButtonText = cancelButtonText
    this.hasCancelButton = true
    return this
  }

  /**
   * Stored as the dismiss callback, which the sheet runs when the secondary button is clicked.
   */
  fun setNegativeAction(action: ConfirmationCallback): ConfirmationQuickActionBuilder {
    actions.dismissCallback = action
    return this
  }

  fun setPositiveAction(action: ConfirmationCallback): ConfirmationQuickActionBuilder {
    actions.confirmCallback = action
    return this
  }

  fun setConfirmationButtonText(confirmationButtonText: String): ConfirmationQuickActionBuilder {
    this.confirmationButtonText = confirmationButtonText
    return this
  }

  fun setIcon(@DrawableRes icon: Int): ConfirmationQuickActionBuilder {
    this.icon = icon
    return this
  }

  fun setSubTitle(subTitle: String): ConfirmationQuickActionBuilder {
    this.subTitle = subTitle
    return this
  }

  fun setTitle(title: String): ConfirmationQuickActionBuilder {
    this.title = title
    return this
  }

  class DefaultConfirmAction : ConfirmationCallback {
    override fun onConfirmation(dialog: BottomSheetDialogFragment) = dialog.dismiss()
  }

  class DefaultCancelAction : ConfirmationCallback {
    override fun onConfirmation(dialog: BottomSheetDialogFragment) = dialog.dismiss()
  }

  class DefaultNeutralAction : ConfirmationCallback {
    override fun onConfirmation(dialog: BottomSheetDialogFragment) = dialog.dismiss()
  }
}
