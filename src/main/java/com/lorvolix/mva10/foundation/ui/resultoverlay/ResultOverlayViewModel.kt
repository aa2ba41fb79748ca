package com.lorvolix.mva10.foundation.ui.resultoverlay

import android.view.View
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

/**
 * What the full result overlay shows, and where its clicks go: the primary button to the positive
 * listener, the secondary button to the negative one, the left image (back) and the right image
 * (close) to theirs. Each listener gets the overlay's dialog; an image or button without a
 * listener is hidden.
 */
class ResultOverlayViewModel(
    private val content: ResultOverlayContent,
    private val listeners: ResultOverlayListeners,
    private val backListener: ButtonClickListener?,
    private val closeListener: ButtonClickListener?,
    private val dialog: DialogFragment
) {
    val title: String? get() = content.title
    val message: String? get() = content.message
    val footerMessage: String? get() = content.footerMessage
    val caption: String? get() = content.caption
    /** 0, no resource, when the builder set none. */
    @get:DrawableRes
    val imageRes: Int get() = content.iconRes ?: 0
    val backgroundRes: Int get() = content.backgroundRes ?: 0
    val primaryButtonText: String? get() = content.primaryButtonText
    val secondaryButtonText: String? get() = content.secondaryButtonText

    val titleVisibility: Int get() = visibleIf(!content.title.isNullOrEmpty())
    val footerVisibility: Int get() = visibleIf(!content.footerMessage.isNullOrEmpty())
    val secondaryButtonVisibility: Int get() = visibleIf(!content.secondaryButtonText.isNullOrEmpty())
    val imageLeftVisibility: Int get() = visibleIf(backListener != null)
    val imageRightVisibility: Int get() = visibleIf(closeListener != null)

    fun onPrimaryButtonClicked() {
        listeners.positiveButtonListener?.onButtonClick(dialog)
    }

    fun onSecondaryButtonClicked() {
        listeners.negativeButtonListener?.onButtonClick(dialog)
    }

    fun onImageLeftClicked() {
        backListener?.onButtonClick(dialog)
    }

    fun onImageRightClicked() {
        closeListener?.onButtonClick(dialog)
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
}
