/*
 * Data-binding adapters that style an MCareTextView from a card state string, picking its rounded
 * alert background or its alert text key.
 */
@file:JvmName("BindingAdapters")

package com.ixvoza.mCare.ui.custom

import androidx.databinding.BindingAdapter
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.MCareTextView

@BindingAdapter("alert_background")
fun setAlertBackground(view: MCareTextView, state: String) {
    // Only "Expiring", "Inactive" and "Active" are matched; any other string changes nothing, so a
    // reused view keeps its earlier background or text.
    when (state) {
        "Expiring" -> view.setBackgroundResource(R.drawable.mva10_bg_rounded_yellowgamboge)
        "Inactive" -> view.setBackgroundResource(R.drawable.mva10_bg_rounded_red)
        "Active" -> view.background = null
    }
}

@BindingAdapter("alert_text")
fun setAlertText(view: MCareTextView, state: String) {
    when (state) {
        "Expiring" -> view.setSanitizedText("texts.mva10.storedcards.automatic.expiringalert.text.expiresthismonth")
        "Inactive" -> view.setSanitizedText("texts.mva10.storedcards.automatic.expiringalert.text.expired")
        "Active" -> view.text = null
    }
}
