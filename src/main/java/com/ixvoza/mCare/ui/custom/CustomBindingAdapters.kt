/*
 * Binding adapters that put model values onto custom views: a GenericText into a text view, a list
 * of GenericText into a vertical RecyclerView, and a SubscriptionStatus into a title, a subtitle,
 * an icon and a switch state. The three status text and icon adapters handle ACTIVE, SUSPENDED and
 * HALTED, and leave the view unchanged for any other status. The JvmName annotation fixes the name
 * of the generated class that binding code calls.
 */
@file:JvmName("CustomBindingAdapters")

package com.ixvoza.mCare.ui.custom

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.types.SubscriptionStatus
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareSwitch
import com.ixvoza.mCare.ui.base.MCareTextView

@BindingAdapter("genericText")
fun bindGenericText(view: MCareTextView, text: GenericText) {
    view.setModelText(text)
}

/**
 * The first call creates the ItemBindingAdapter and a vertical LinearLayoutManager. Every call,
 * the first included, then passes the list to setItems, so on the first call the list reaches the
 * adapter both through its constructor and through setItems.
 */
@BindingAdapter("recycler")
fun bindRecycler(view: RecyclerView, body: List<GenericText>) {
    if(view.adapter == null){
        view.adapter = ItemBindingAdapter(body)
        view.layoutManager = LinearLayoutManager(view.context)
    }
    // Assumes any adapter already set on this view is an ItemBindingAdapter.
    val adapter = view.adapter as ItemBindingAdapter
    adapter.setItems(body)
}

/**
 * For any status other than these three, the view's current text is left as it is.
 */
@BindingAdapter("statusTitleText")
fun bindStatusTitle(view: MCareTextView, status: SubscriptionStatus) {
    when (status) {
        SubscriptionStatus.ACTIVE -> {
            view.setSanitizedText("texts.mva10.payments.automatic.topup.list.state.active.title")
        }
        SubscriptionStatus.SUSPENDED -> {
            view.setSanitizedText("texts.mva10.payments.automatic.topup.list.state.suspended.title")
        }
        SubscriptionStatus.HALTED -> {
            view.setSanitizedText("texts.mva10.payments.automatic.topup.list.state.halted.title")
        }
        else -> {
        }
    }
}

@BindingAdapter("statusSubtitleText")
fun bindStatusSubtitle(view: MCareTextView, status: SubscriptionStatus) {
    when (status) {
        SubscriptionStatus.ACTIVE -> {
            view.setSanitizedText("texts.mva10.payments.automatic.topup.list.state.active.description")
        }
        SubscriptionStatus.SUSPENDED -> {
            view.setSanitizedText("texts.mva10.payments.automatic.topup.list.state.suspended.description")
        }
        SubscriptionStatus.HALTED -> {
            view.setSanitizedText("texts.mva10.payments.automatic.topup.list.state.halted.description")
        }
        else -> {
        }
    }
}

/**
 * As with the text adapters, any other status keeps the drawable the view already shows.
 */
@BindingAdapter("statusIconSrc")
fun bindStatusIcon(view: MCareImageView, status: SubscriptionStatus) {
    when (status) {
        SubscriptionStatus.ACTIVE -> {
            view.setImageDrawableById(view.context, R.drawable.bg_generic_circ_green)
        }
        SubscriptionStatus.SUSPENDED -> {
            view.setImageDrawableById(view.context, R.drawable.bg_generic_circ_fresh_orange)
        }
        SubscriptionStatus.HALTED -> {
            view.setImageDrawableById(view.context, R.drawable.bg_generic_circ_red)
        }
        else -> {
        }
    }
}

@BindingAdapter("statusSwitchEnabled")
fun bindStatusSwitchEnabled(view: MCareSwitch, status: SubscriptionStatus) {
    // Enabled for ACTIVE and SUSPENDED, and disabled for HALTED and every other status.
    view.isEnabled = status == SubscriptionStatus.ACTIVE || status == SubscriptionStatus.SUSPENDED
}

@BindingAdapter("statusSwitchChecked")
fun bindStatusSwitchChecked(view: MCareSwitch, status: SubscriptionStatus) {
    // Checked only for ACTIVE, so a SUSPENDED subscription shows an enabled but unchecked switch.
    view.isChecked = status == SubscriptionStatus.ACTIVE
    // Skips the switch's transition animation, so a newly bound or recycled row shows its checked
    // state at once.
    view.jumpDrawablesToCurrentState()
}
