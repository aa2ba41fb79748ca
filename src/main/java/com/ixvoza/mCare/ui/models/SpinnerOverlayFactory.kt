/*
 * Builds a non-cancelable spinner overlay dialog showing the given message, or empty text when
 * null.
 */
package com.ixvoza.mCare.ui.models

import androidx.fragment.app.DialogFragment
import com.lorvolix.mva10.foundation.ui.spinneroverlay.SpinnerOverlayBuilder

object SpinnerOverlayFactory : (String?) -> DialogFragment {
  override fun invoke(message: String?) = SpinnerOverlayBuilder().setCancelable(false)
      .setText(message ?: "")
      .build()
}
