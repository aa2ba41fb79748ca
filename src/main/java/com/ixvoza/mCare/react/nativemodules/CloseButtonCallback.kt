/*
 * Close-button handler for result overlays: it logs the click and then dismisses the dialog
 * fragment the click came from.
 */
package com.ixvoza.mCare.react.nativemodules

import androidx.fragment.app.DialogFragment
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener
import com.ixvoza.mCare.utils.debug.AppLogger

internal class CloseButtonCallback : ButtonClickListener {
        override fun onButtonClick(dialogFragment: DialogFragment) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Close clicked on Onboarding Adyen. Custom behaviour: dismiss")
            dialogFragment.dismiss()
        }
    }
