/*
 * Exposes the label text and visibility that the spinner layout binds, where null or blank text
 * gives GONE. It also carries two event streams: dismissLiveData closes the fragment, and
 * overlayDismissedLiveData, set by requestDismiss, notifies its listener.
 */
package com.lorvolix.mva10.foundation.ui.spinneroverlay

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.lorrania.foundation.vo.SingleEvent

class SpinnerOverlayState(private val content: SpinnerOverlayContent) {

    val dismissLiveData = MutableLiveData(SingleEvent<Boolean>(false))

    val overlayDismissedLiveData = MutableLiveData(SingleEvent<Boolean>(false))

    val text: String?
        get() = this.content.text

    val visibility: Int
        get() = if (this.content.text.isNullOrBlank()) View.GONE else View.VISIBLE

    internal fun requestDismiss() {
        overlayDismissedLiveData.value = SingleEvent(true)
    }
}
