/*
 * Parcelable settings that SpinnerOverlayFragment reads back from its arguments: label text,
 * whether the dialog can be cancelled, and its theme.
 */
package com.lorvolix.mva10.foundation.ui.spinneroverlay

import android.os.Parcelable
import androidx.annotation.StyleRes
import com.lorvolix.mva10.foundation.StyleIds
import kotlinx.parcelize.Parcelize

@Parcelize
data class SpinnerOverlayContent(
    val text: String? = null,
    val isCancelable: Boolean = true,
    @StyleRes val overlayContentStyle: Int = StyleIds.secondaryStyle
) : Parcelable
