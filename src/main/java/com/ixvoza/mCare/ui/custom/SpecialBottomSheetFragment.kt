/*
 * Shows a Material bottom sheet whose title, icon, descriptions, buttons and optional terms
 * checkbox come from a ConfirmationDialogContent. onCreate copies that content from the arguments
 * into config. onCreateView fills the views from it and stores the primary, secondary and close
 * views through SharedViewRefs. onViewCreated reads those views back to attach click handlers, so
 * these steps must run in that order. Button taps go to the BottomSheetListeners given by
 * setActions, and links in the HTML texts open in the native browser.
 */
package com.ixvoza.mCare.ui.custom

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindBody
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindCheckBox
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindContainer
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindHint
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindIcon
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindLabel
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindLayout
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindSubtitle
import com.ixvoza.mCare.ui.custom.SharedViewRefs.bindTitle
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareCheckBox
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareLinearLayout
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class SpecialBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set only through setActions and never restored from the arguments, so while it is null, taps
     * on the three buttons do nothing.
     */
    private var actions: BottomSheetListeners? = null

    /** The content and the buttons are kept in SharedViewRefs. */
    private var config: ConfirmationDialogContent
        get() = SharedViewRefs.getSheetHolder()
        set(value) = SharedViewRefs.setSheetHolder(value)
    /**
     * Written in onCreateView and read in onViewCreated and onCheckboxChanged, so it is only read
     * after the view has been created.
     */
    private var primaryButton: MCareButton
        get() = SharedViewRefs.getPrimaryButton()
        set(value) = SharedViewRefs.setPrimaryButton(value)
    private var secondaryButton: MCareButton
        get() = SharedViewRefs.getSecondaryButton()
        set(value) = SharedViewRefs.setSecondaryButton(value)
    private var closeButton: MCareImageView
        get() = SharedViewRefs.getImageView()
        set(value) = SharedViewRefs.setImageView(value)

    /**
     * Keeps the primary button's enabled state equal to the checkbox state: ticking enables it and
     * unticking disables it again.
     */
    private fun onCheckboxChanged(button: CompoundButton, isChecked: Boolean) {
        primaryButton.isEnabled = isChecked
    }

    /**
     * Opens the tapped link in the native browser. The host must be an ActivityBase or the cast
     * throws. A missing browser activity is only logged.
     */
    private fun onCheckboxLinkClick(fragment: SpecialBottomSheetFragment, view: View, s: String) {
        try {
            val link = Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, s)
            link.navigate(fragment.activity as ActivityBase)
        } catch (e: ActivityNotFoundException) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI,
                "Failed to launch Browser activity when clicked in Campaign terms and Conditions text",
                e
            )
        }
    }

    // Shows the sheet fully expanded and without the default background
    private fun expandBottomSheet(di: DialogInterface) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog, and if the
        // sheet container is not found, the sheet keeps its default background and state.
        val layout: FrameLayout =
            (di as BottomSheetDialog).findViewById(R.id.design_bottom_sheet) ?: return
        layout.background = null
        BottomSheetBehavior.from(layout).state =
            BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Same browser handling as onCheckboxLinkClick, used here for links in the scrollable
     * description.
     */
    private fun onScrollDescriptionLinkClick(
        fragment: SpecialBottomSheetFragment,
        view: View,
        s: String
    ) {
        try {
            val link = Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, s)
            link.navigate(fragment.activity as ActivityBase)
        } catch (e: ActivityNotFoundException) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI,
                "Failed to launch Browser activity when clicked in Campaign terms and Conditions text",
                e
            )
        }
    }

    /**
     * Same browser handling again, this time for links in the non-scrolling description.
     */
    private fun onDescriptionLinkClick(fragment: SpecialBottomSheetFragment, view: View, s: String) {
        try {
            val link = Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER, s)
            link.navigate(fragment.activity as ActivityBase)
        } catch (e: ActivityNotFoundException) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI,
                "Failed to launch Browser activity when clicked in Campaign terms and Conditions text",
                e
            )
        }
    }

    /**
     * Passes this fragment to the first sheet listener, and the safe calls make the tap a no-op
     * when no actions or no first listener were set.
     */
    private fun onPrimaryButtonClick(fragment: SpecialBottomSheetFragment, view: View) {
        actions?.firstSheet?.onSheetAction(fragment)
    }

    private fun onSecondaryButtonClick(fragment: SpecialBottomSheetFragment, view: View) {
        actions?.secondSheet?.onSheetAction(fragment)
    }

    /**
     * The close tap reaches thirdSheet in the same way.
     */
    private fun onCloseButtonClick(fragment: SpecialBottomSheetFragment, view: View) {
        actions?.thirdSheet?.onSheetAction(fragment)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A sheet the system recreated has no actions (they are not in the arguments), so it closes.
        if (bundle != null) dismissAllowingStateLoss()
        val arguments: Bundle? = arguments
        val parcelable: ConfirmationDialogContent? =
            arguments?.getParcelable("SPECIAL_BOTTOM_SHEET_DIALOG_KEY")
        // When the arguments carry no content, config is not written here and keeps whatever
        // SharedViewRefs already holds.
        parcelable?.let { config = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        // The dialog already exists when onCreateView runs, so registering here still catches its
        // first show and expands the sheet.
        dialog?.setOnShowListener { di -> expandBottomSheet(di) }

        val content = inflater.inflate(
            R.layout.fragment_special_bottom_sheet_dialog, group, true
        )

        // Read once, so every view below is filled from this one snapshot.
        val holder = config

        val title = content.findViewById<MCareTextView>(R.id.title_special_bottom_sheet)
        title.text = holder.title
        bindHint(title)

        val icon = holder.iconRes

        // Without an icon res, the icon view is neither filled nor made visible.
        if (icon != null) {
            val iconView = content.findViewById<MCareImageView>(R.id.icon_special_bottom_sheet)
            iconView.setImageResource(icon)
            iconView.visibility = View.VISIBLE
            bindIcon(iconView)
        }

        // An empty description shows neither description view. isScrollable picks either the
        // scroll container or the plain text view, and isSelectable only adds text selection. Both
        // paths parse the text as HTML with tappable links.
        if (holder.description.text.isNotEmpty()) {
            if (holder.description.isScrollable) {
                val layout =
                    content.findViewById<MCareLinearLayout>(R.id.scrollview_layout_special_bottom_sheet)
                layout.visibility = View.VISIBLE
                bindContainer(layout)
                val descScroll =
                    content.findViewById<MCareTextView>(R.id.description_with_scroll_special_bottom_sheet)

                if (holder.description.isSelectable) {
                    descScroll.setTextIsSelectable(true)
                }

                descScroll.setHtmlTextWithLinks(holder.description.text) { v, s ->
                    onScrollDescriptionLinkClick(this, v, s)
                }
                bindSubtitle(descScroll)
            } else {
                val normalDesc =
                    content.findViewById<MCareTextView>(R.id.description_special_bottom_sheet)
                normalDesc.visibility = View.VISIBLE

                if (holder.description.isSelectable) {
                    normalDesc.setTextIsSelectable(true)
                }

                normalDesc.setHtmlTextWithLinks(holder.description.text) { v, s ->
                    onDescriptionLinkClick(this, v, s)
                }
                bindTitle(normalDesc)
            }
        }

        // Set as plain text, so the secondary description gets no HTML or link handling.
        if (holder.secondaryDescription.text.isNotEmpty()) {

            val normalDesc =
                content.findViewById<MCareTextView>(R.id.secondary_description_special_bottom_sheet)
            normalDesc.visibility = View.VISIBLE
            normalDesc.text = holder.secondaryDescription.text

            bindBody(normalDesc)
        }

        val primaryBtn =
            content.findViewById<MCareButton>(R.id.primary_button_text_special_bottom_sheet)
        primaryBtn.text = holder.primaryButtonText

        // Stored through SharedViewRefs so that onViewCreated and onCheckboxChanged work on this
        // same button.
        primaryButton = primaryBtn

        val secondaryBtn =
            content.findViewById<MCareButton>(R.id.secondary_button_text_special_bottom_sheet)
        secondaryBtn.text = holder.secondaryButtonText

        secondaryButton = secondaryBtn

        val iv = content.findViewById<MCareImageView>(R.id.close_button_special_bottom_sheet)

        // The close icon becomes visible only when isChecked is true; otherwise its visibility
        // stays as inflated.
        if (holder.isChecked) {
            iv.visibility = View.VISIBLE
        }
        closeButton = iv

        // The primary button stays disabled until the terms checkbox is ticked
        if (holder.checkBoxText.isNotEmpty()) {
            // Starts disabled, and onCheckboxChanged then sets it to enabled on a tick and back to
            // disabled on an untick.
            primaryButton.isEnabled = false
            val layout =
                content.findViewById<MCareLinearLayout>(R.id.checkbox_layout_special_bottom_sheet)
            layout.visibility = View.VISIBLE
            bindLayout(layout)

            val checkbox = content.findViewById<MCareCheckBox>(R.id.checkbox_special_bottom_sheet)
            checkbox.setOnCheckedChangeListener { button, checked ->
                onCheckboxChanged(button, checked)
            }

            bindCheckBox(checkbox)

            val textCheckbox =
                content.findViewById<MCareTextView>(R.id.text_checkbox_special_bottom_sheet)
            // Links in the checkbox label open in the browser through onCheckboxLinkClick.
            textCheckbox.setHtmlTextWithLinks(holder.checkBoxText) { v, s ->
                onCheckboxLinkClick(
                    this, v, s
                )
            }

            bindLabel(textCheckbox)
        }

        return content
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        val primary = primaryButton
        // Reads back the buttons written in onCreateView, so that method must have completed
        // before these listeners are attached.
        primary.setOnClickListener { v -> onPrimaryButtonClick(this, v) }
        val secondary = secondaryButton
        secondary.setOnClickListener { v -> onSecondaryButtonClick(this, v) }

        val close = closeButton
        close.setOnClickListener { v ->
            onCloseButtonClick(this, v)
        }
    }

    /**
     * The host must call this before any button is tapped, because the listeners arrive only
     * through this call and not through the arguments bundle.
     */
    fun setActions(listeners: BottomSheetListeners) {
        actions = listeners
    }
}
