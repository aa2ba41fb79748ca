package com.lorvolix.mva10.foundation.ui.resultoverlay

import android.os.Bundle
import android.text.Html
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment

/**
 * Builds the full-screen result overlay: an icon, a title and subtitle, a primary (positive) and
 * an optional secondary (negative) button, and back and close images when their actions are set.
 */
class ResultOverlayBuilder {

    private var content = ResultOverlayContent()
    var listeners = ResultOverlayListeners()
    private var backAction: ButtonClickListener? = null
    private var closeAction: ButtonClickListener? = null
    private var cancelable = true

    fun setBackgroundColor(@ColorRes color: Int) = apply { content = content.copy(backgroundRes = color) }

    fun setContentStyle(@StyleRes style: Int) = apply { content = content.copy(contentStyle = style) }

    fun setIcon(@DrawableRes icon: Int) = apply { content = content.copy(iconRes = icon) }

    fun setTitle(title: String) = apply { content = content.copy(title = title) }

    fun setSubtitle(subtitle: String) = apply { content = content.copy(message = subtitle) }

    fun setPositiveButtonText(text: String) = apply { content = content.copy(primaryButtonText = text) }

    fun setNegativeButtonText(text: String) = apply { content = content.copy(secondaryButtonText = text) }

    fun setPositiveAction(action: ButtonClickListener) = apply { listeners.positiveButtonListener = action }

    fun setNegativeAction(action: ButtonClickListener) = apply { listeners.negativeButtonListener = action }

    fun setBackAction(action: ButtonClickListener) = apply { backAction = action }

    fun setCloseAction(action: ButtonClickListener) = apply { closeAction = action }

    fun setOverlayDismissListener(listener: ResultOverlayDismissListener) = apply {
        listeners.overlayDismissListener = listener
    }

    /**
     * The content goes into the arguments; the actions, like the other MVA10 overlays' listeners,
     * go straight to the fragment.
     */
    fun build(): DialogFragment = ResultOverlayFragment(listeners, backAction, closeAction).apply {
        arguments = Bundle().apply { putParcelable(ResultOverlayFragment.RESULT_OVERLAY_CONTENT_KEY, content) }
        isCancelable = cancelable
    }

    /** With false, the result's own message is dropped, so that setHtmlDescription can take its place. */
    fun setDefaultDescriptionEnabled(enabled: Boolean) = apply { if (!enabled) content = content.copy(message = null) }

    /** Shows the given HTML, as plain text, where the message goes. */
    fun setHtmlDescription(html: String) = apply {
        content = content.copy(message = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString())
    }

    /**
     * False keeps the overlay up on the back key and outside touches, so a button must be picked.
     */
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    /** The text of the third button, whose click goes to the listeners' third button listener. */
    fun setThirdButtonText(text: String) = apply { content = content.copy(thirdButtonText = text) }

    fun setOnResultOverlayListeners(listeners: ResultOverlayListeners) = apply { this.listeners = listeners }

    /** With false, the header's back and close images are not shown. */
    fun showMainHeader(show: Boolean) = apply {
        if (!show) {
            backAction = null
            closeAction = null
        }
    }
}
