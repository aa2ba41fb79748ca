/*
 * Collects the content and button actions of a campaign result dialog through setters. build()
 * then creates a CampaignResultDialogFragment, passes it the DialogActions holder directly, and
 * stores the content in its arguments as a PopupContent parcelable under
 * RESULT_CAMPAIGN_SCREEN_KEY. Each of the three actions starts as a listener that only dismisses
 * the dialog, and setters can replace the first two. setIconRes must be called before build(),
 * because the icon is the one value with no default.
 */
package com.ixvoza.mCare.ui.custom

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

class CampaignScreenBuilder {
    /**
     * The close action has no setter, so it always stays a plain dismiss.
     */
    private val actionHolder = DialogActions().apply {
        firstButtonAction = DismissActionFirst()
        secondButtonAction = DismissActionSecond()
        closeButtonAction = DismissActionThird()
    }

    @DrawableRes
    private var iconRes: Int? = null
    private var title = ""
    private var description = ""
    private var extraDescription = ""
    private var secondaryDescription = ""
    private var tertiaryDescription = ""
    private var primaryButtonText = ""
    private var secondaryButtonText = ""
    private var checkboxEnabled = false
    private var dismissable = true

    fun build(): CampaignResultDialogFragment {
        val dialog = CampaignResultDialogFragment()
        // The actions reach the dialog through this call and are not part of the arguments bundle.
        dialog.setDialogActions(actionHolder)

        val bundle = Bundle()
        bundle.putParcelable(
            "RESULT_CAMPAIGN_SCREEN_KEY",
            PopupContent(
                iconRes!!,
                title,
                description,
                extraDescription,
                secondaryDescription,
                tertiaryDescription,
                primaryButtonText,
                secondaryButtonText,
                checkboxEnabled,
                dismissable
            )
        )
        dialog.arguments = bundle

        return dialog
    }

    fun setPrimaryAction(action: DialogButtonListener) {
        actionHolder.firstButtonAction = action
    }

    fun setPrimaryButtonText(buttonText: String) {
        primaryButtonText = buttonText
    }

    fun setExtraDescription(descriptionText: String) {
        extraDescription = descriptionText
    }

    fun setDescription(descriptionText: String) {
        description = descriptionText
    }

    fun setIconRes(@DrawableRes icon: Int) {
        iconRes = icon
    }

    fun setSecondaryAction(action: DialogButtonListener) {
        actionHolder.secondButtonAction = action
    }

    fun setSecondaryButtonText(buttonText: String) {
        secondaryButtonText = buttonText
    }

    fun setSecondaryDescription(descriptionText: String) {
        secondaryDescription = descriptionText
    }

    fun setTertiaryDescription(descriptionText: String) {
        tertiaryDescription = descriptionText
    }

    fun setDismissable(dismiss: Boolean) {
        dismissable = dismiss
    }

    fun setTitle(titleText: String) {
        title = titleText
    }

    /**
     * Three separate listener classes share the same body, one default for each button.
     */
    class DismissActionFirst : DialogButtonListener {
        override fun onButtonClick(dialog: DialogFragment) {
            dialog.dismiss()
        }
    }

    class DismissActionSecond : DialogButtonListener {
        override fun onButtonClick(dialog: DialogFragment) {
            dialog.dismiss()
        }
    }

    class DismissActionThird : DialogButtonListener {
        override fun onButtonClick(dialog: DialogFragment) {
            dialog.dismiss()
        }
    }
}
