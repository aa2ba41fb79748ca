/*
 * Builds the call-me number bottom sheet, adapts the lambda into a StringCallback, and shows the
 * sheet under the tag, with any screen-tracking data placed in its arguments.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.ixvoza.mCare.analytics.OmnitureScreenTrack

fun showCallMeDialog(
        manager: FragmentManager,
        tag: String = "callme_msisdn_dialog_fragment",
        screenTrack: OmnitureScreenTrack? = null,
        msisdn: String? = null,
        msisdnCallback: (String?) -> Unit
) {
    CallMeMsisdnDialogFragment(msisdn = msisdn, object : StringCallback {
        override fun onResult(value: String?) {
            msisdnCallback(value)
        }
    }).apply {
        arguments = Bundle().apply {
            // With no screenTrack, the arguments bundle stays empty.
            screenTrack?.let {
                putString("omnitureTrackScreen", it.screenEvent)
                putParcelableArrayList("omnitureTrackReplacers", it.replacers)
            }
        }
        show(manager, tag)
    }
}
