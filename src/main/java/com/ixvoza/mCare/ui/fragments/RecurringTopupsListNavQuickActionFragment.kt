/*
 * Shows the recurring top-ups passed in the fragment arguments, or an empty state with an add
 * button when there are none. In the empty state, the add button tracks a click and opens the
 * payments home link with a bundle that requests a CREATE recurring top-up. Otherwise a vertical
 * RecyclerView is filled by TopupsAdapter, whose rows report edit and remove taps back through an
 * OnTopupActionListener implemented here. Edit opens payments home for an UPDATE with the row's
 * amount and MSISDN, while remove stays inside this navigation graph and goes to the delete
 * destination. Each branch tracks its own page view after its views are configured.
 */
package com.ixvoza.mCare.ui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.MsisdnAmount
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.SpanBuilder
import com.ixvoza.mCare.utils.StringUtils

class RecurringTopupsListNavQuickActionFragment : NavQuickActionFragment() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.mva10_nav_quick_action_list_recurring_topups_fragment, container, false)
        // Null both when the fragment has no arguments and when the key is absent, and both cases
        // are treated like an empty list below.
        val topups = arguments?.getParcelableArrayList<MsisdnAmount>("RECURRING_TOPUPS_LIST")

        val title = root.findViewById<View>(R.id.recurring_topups_list_title)
        val warningIcon = root.findViewById<View>(R.id.recurring_topups_list_warning_icon)
        val warningDisclaimer = root.findViewById<View>(R.id.recurring_topups_list_warning_disclaimer)
        val addButton = root.findViewById<MCareButton>(R.id.recurring_topups_add_btn)
        val rv = root.findViewById<RecyclerView>(R.id.recurring_topups_list_rv)

        // The nullable-or-empty check smart-casts topups to non-null in the else branch, so the
        // adapter always receives a list there.
        if (topups.isNullOrEmpty()) {
            title.visibility = View.GONE
            warningIcon.visibility = View.VISIBLE
            warningDisclaimer.visibility = View.VISIBLE
            addButton.visibility = View.VISIBLE
            rv.visibility = View.GONE

            // The add button is only wired in the empty state, since the list branch hides it.
            addButton.setOnClickListener {
                // Track click on ADD button at NO RECURRING TOPUPS
                getUdlService().trackClick(getUdlService().createClickContextFromAction(ScreenEvent.EVENT_CLICK_CREATE_AT_NO_RECURRING_TOPUPS))
                val extras = Bundle().apply {
                    // The payment type travels as the enum's int value and the operation as its
                    // toString form, so the receiving screen must read them back in those same
                    // representations.
                    putInt("PAYMENT_TYPE", PaymentType2.RECURRING_TOPUP.value)
                    putString("RECURRING_TOPUP_OPERATION", RecurringTopupOperationType.CREATE.toString())
                }
                // Requires the fragment to be attached to an ActivityBase, because the cast throws
                // for any other host or a null activity.
                Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME).navigateWithBundle(activity as ActivityBase, extras)
                resetNavQuickAction()
            }

            // Track screen as NO recurring topups
            getUdlService().trackScreen(getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_NO_RECURRING_TOPUPS), this)
        } else {
            title.visibility = View.VISIBLE
            warningIcon.visibility = View.GONE
            warningDisclaimer.visibility = View.GONE
            addButton.visibility = View.GONE
            rv.visibility = View.VISIBLE
            // Vertical and not reversed, so rows appear in the same order as the argument list.
            rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
            rv.adapter = TopupsAdapter(topups, object : TopupsAdapter.OnTopupActionListener {
                override fun onEditClick(data: MsisdnAmount, position: Int) {
                    // Track click on edit button at recurring topups list
                    getUdlService().trackClick(getUdlService().createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_EDIT_AT_LIST_RECURRING_TOPUPS, mapOf(TrackingKey.AMOUNT to data.amount.toString())))
                    // Differs from the create bundle by the UPDATE operation plus the tapped row's
                    // amount and target MSISDN.
                    val extras = Bundle().apply {
                        putInt("PAYMENT_TYPE", PaymentType2.RECURRING_TOPUP.value)
                        putString("RECURRING_TOPUP_OPERATION", RecurringTopupOperationType.UPDATE.toString())
                        putInt("PAYMENT_AMOUNT", data.amount)
                        putString("TOPUP_TARGET_MSISDN", data.msisdn)
                    }
                    Link.fromLinkDescriptor(LinkDestination.PAYMENTS_HOME).navigateWithBundle(activity as ActivityBase, extras)
                    resetNavQuickAction()
                }

                override fun onRemoveClick(data: MsisdnAmount, position: Int) {
                    // Track click on delete button at recurring topups list
                    getUdlService().trackClick(getUdlService().createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_REMOVE_AT_LIST_RECURRING_TOPUPS, mapOf(TrackingKey.AMOUNT to data.amount.toString())))
                    // All of this fragment's arguments, including RECURRING_TOPUPS_LIST, are
                    // copied first, so the item values put afterwards replace any same-named keys
                    // already present.
                    val extras = Bundle().apply {
                        arguments?.let { putAll(it) }
                        putInt("PAYMENT_AMOUNT", data.amount)
                        putString("TOPUP_TARGET_MSISDN", data.msisdn)
                        putBoolean("nav_quick_action_back_enabled", true)
                    }
                    // Unlike edit and create, removal navigates within the quick-action graph and
                    // does not call resetNavQuickAction.
                    navController.navigate(R.id.action_to_recurringTopupsDelete, extras)
                }
            })

            // Track screen as topups list
            getUdlService().trackScreen(getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_LIST_RECURRING_TOPUPS), this)
        }

        return root
    }

    /**
     * The items list may be null; getItemCount then reports 0, so RecyclerView never asks for a
     * row to bind.
     */
    private class TopupsAdapter(
        private val items: List<MsisdnAmount>?,
        val listener: OnTopupActionListener?
    ) : RecyclerView.Adapter<TopupsAdapter.TopupViewHolder>() {

        interface OnTopupActionListener {
            fun onRemoveClick(data: MsisdnAmount, position: Int)
            fun onEditClick(data: MsisdnAmount, position: Int)
        }

        override fun onBindViewHolder(holder: TopupViewHolder, position: Int) {
            // Only reached for positions below getItemCount, which is 0 whenever items is null, so
            // the non-null assertion holds.
            holder.bind(items!![position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopupViewHolder {
            // The row view is inflated without attaching it, because RecyclerView adds it to the
            // parent itself.
            val activity = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mva10_nav_quick_action_recurring_topups_item, parent, false)
            return TopupViewHolder(activity)
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        /**
         * Declared inner so that each row can reach the adapter's listener.
         */
        inner class TopupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Views are looked up and click listeners replaced on every bind, so a recycled holder
             * always reports the item and position from its latest bind.
             */
            fun bind(data: MsisdnAmount, position: Int) {
                val msisdn: MCareTextView = itemView.findViewById(R.id.recurring_topups_item_msisdn)
                val amount: MCareTextView = itemView.findViewById(R.id.recurring_topups_item_amount)
                val edit: View = itemView.findViewById(R.id.recurring_topups_item_edit)
                val remove: View = itemView.findViewById(R.id.recurring_topups_item_delete)

                // The label text is followed by the MSISDN in bold, and the exclusive-exclusive
                // flags keep the bold style from spreading to text inserted at either edge.
                msisdn.text = SpanBuilder()
                        .append(StringUtils.getText("texts.mva10.payments.recurring.topup.list.item.msisdn"))
                        .append(data.msisdn, StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                amount.text = SpanBuilder()
                        .append(StringUtils.getText("texts.mva10.payments.recurring.topup.list.item.amount"))
                        .append(StringUtils.formatAmount(data.amount, true), StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                /* In test environments, expose the text keys as content descriptions */
                if (Defaults.IS_TEST_ENVIROMENT) {
                    // The content descriptions hold the raw text keys rather than the resolved
                    // texts.
                    msisdn.contentDescription = "texts.mva10.payments.recurring.topup.list.item.msisdn"
                    amount.contentDescription = "texts.mva10.payments.recurring.topup.list.item.amount"
                }

                edit.setOnClickListener {
                    // With a null listener, taps on the row are ignored.
                    listener?.onEditClick(data, position)
                }

                remove.setOnClickListener {
                    listener?.onRemoveClick(data, position)
                }
            }
        }
    }
}
