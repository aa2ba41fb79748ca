/*
 * Collects the overlay's text, cancelability and listener through chained setters, then build()
 * turns them into a new SpinnerOverlayFragment. The listener goes to the fragment's constructor.
 * Text, cancelability and style are packed as one SpinnerOverlayContent parcel under
 * SPINNER_OVERLAY_CONTENT_KEY, which the fragment's onCreate requires.
 */
package com.lorvolix.mva10.foundation.ui.spinneroverlay

import android.os.Bundle
import androidx.annotation.StyleRes
import com.lorvolix.mva10.foundation.StyleIds

class SpinnerOverlayBuilder {

    @StyleRes
    private var style: Int = StyleIds.secondaryStyle
    /**
     * Stays null unless setText is called, and SpinnerOverlayState then hides the label.
     */
    private var text: String? = null
    private var cancelable: Boolean = true
    private var listener: SpinnerDismissListener? = null

    fun setText(text: String): SpinnerOverlayBuilder {
        this.text = text
        return this
    }

    fun setCancelable(cancelable: Boolean): SpinnerOverlayBuilder {
        this.cancelable = cancelable
        return this
    }

    fun setListener(listener: SpinnerDismissListener?): SpinnerOverlayBuilder {
        this.listener = listener
        return this
    }

    fun build(): SpinnerOverlayFragment {
        val fragment = SpinnerOverlayFragment(listener)
        val bundle = Bundle()
        bundle.putParcelable(
            SpinnerOverlayFragment.SPINNER_OVERLAY_CONTENT_KEY,
            SpinnerOverlayContent(text, cancelable, style)
        )
        fragment.arguments = bundle
        return fragment
    }
}
