package com.ixvoza.mCare.ui.custom

import android.os.Bundle
import androidx.annotation.DrawableRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Collects the content and actions for a SpecialBottomSheetFragment. Each build() creates a new
 * fragment that receives this builder's single actions object.
 */
class SpecialBottomSheetBuilder {

    private var title: String = ""
    private var checkBoxText: String = ""
    /**
     * Empty text with both flags false stays the description until setDescription is called.
     */
    private var description: ParcelableText = ParcelableText("", false, false)
    private var secondaryDescription: ParcelableText = ParcelableText("", false, false)
    private var primaryButtonText: String = ""
    private var secondaryButtonText: String = ""
    private val actions: BottomSheetListeners
    private var checked: Boolean = false

    // optional fields
    @DrawableRes
    private var iconResId: Int? = null

    /**
     * Defaults make every button, and the close action, dismiss the sheet, so a sheet built with
     * no action setters can still be closed.
     */
    init {
        actions = BottomSheetListeners()
        actions.firstSheet = PrimaryDismissAction()
        actions.secondSheet = SecondaryDismissAction()
        actions.thirdSheet = CloseDismissAction()
    }

    /**
     * Used by the clients of this class to make a new SpecialBottomSheetFragment with the
     * configured attributes.
     * This method should be called only after setting the desired content using the setters.
     */
    fun build(): SpecialBottomSheetFragment {
        val sheet = SpecialBottomSheetFragment()
        // Actions are handed to the fragment instance directly rather than placed in the arguments
        // Bundle with the content, so a sheet the system recreates closes itself.
        sheet.setActions(actions)
        val args = Bundle()
        // String and boolean fields are read here, so setter calls on them after build() do not
        // reach a sheet already built.
        args.putParcelable(
            "SPECIAL_BOTTOM_SHEET_DIALOG_KEY",
            ConfirmationDialogContent(
                iconResId,
                title,
                description,
                secondaryDescription,
                checkBoxText,
                primaryButtonText,
                secondaryButtonText,
                checked
            )
        )
        sheet.arguments = args
        return sheet
    }

    /**
     * Sets the checkbox text description of the dialog.
     *
     * @param checkBoxDescriptionText
     * is the checkbox description of the dialog.
     */
    fun setCheckBoxText(checkBoxDescriptionText: String) {
        this.checkBoxText = checkBoxDescriptionText
    }

    /**
     * Sets the description of the dialog together with the two flags stored with its text.
     *
     * @param descriptionText
     * is the text to be used as the description of the dialog.
     * @param flagOne
     * is the first flag of the text
     * @param flagTwo
     * is the second flag of the text
     */
    fun setDescription(
        descriptionText: String,
        flagOne: Boolean,
        flagTwo: Boolean
    ) {
        // Assigns a new ParcelableText, so sheets already built keep their own description.
        this.description = ParcelableText("", false, false)
        this.description.text = descriptionText
        this.description.isScrollable = flagOne
        this.description.isSelectable = flagTwo
    }

    /**
     * Sets the primary action of the dialog to be taken when primary button is clicked or
     * the callback is triggered.
     *
     * @param action
     * is the action to be taken, the fragment will be passed to it.
     */
    fun setPrimaryAction(action: BottomSheetCallback) {
        // Replaces the default that only dismisses, so the given action decides whether the sheet
        // closes.
        this.actions.firstSheet = action
    }

    /**
     * Sets the inner text of the primary button.
     *
     * @param buttonText
     * is the text to be used in the primary button.
     */
    fun setPrimaryButtonText(buttonText: String) {
        this.primaryButtonText = buttonText
    }

    /**
     * Sets the secondary action of the dialog to be taken when secondary button is clicked.
     *
     * @param action
     * is the action to be taken, the fragment will be passed to it.
     */
    fun setSecondaryAction(action: BottomSheetCallback) {
        this.actions.secondSheet = action
    }

    /**
     * Sets the inner text of the secondary button.
     *
     * @param buttonText
     * is the text to be used in the secondary button.
     */
    fun setSecondaryButtonText(buttonText: String) {
        this.secondaryButtonText = buttonText
    }

    /**
     * Sets the header title of the dialog.
     *
     * @param titleText
     * is the title description of the dialog.
     */
    fun setTitle(titleText: String) {
        this.title = titleText
    }

    /**
     * Defines the checkbox's initial state,
     *
     * @param isChecked
     * sets the initial state of the checkbox
     */
    fun setChecked(isChecked: Boolean) {
        this.checked = isChecked
    }

    /**
     * Default for the first slot; it only dismisses the sheet it is given.
     */
    class PrimaryDismissAction : BottomSheetCallback {
        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            dialog.dismiss()
        }
    }

    class SecondaryDismissAction : BottomSheetCallback {
        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            dialog.dismiss()
        }
    }

    /**
     * No setter replaces thirdSheet, so this dismiss-only action is always the one used for it.
     */
    class CloseDismissAction : BottomSheetCallback {
        override fun onSheetAction(dialog: BottomSheetDialogFragment) {
            dialog.dismiss()
        }
    }
}
