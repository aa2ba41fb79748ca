/*
 * Shows billing status cards in a RecyclerView, choosing a layout and a view holder for each item
 * from its PaymentMessageType. getItemViewType turns an item's status into that enum's ordinal,
 * onCreateViewHolder maps the ordinal back to a layout and holder class, and onBindViewHolder
 * passes the item, possibly null, to the holder's bind. Every holder is an inner class, so it can
 * reach the adapter's clickListener, and every holder except the error one forwards a tap on the
 * whole card to it. A failed item lookup becomes a null item and the NO_VALUES view type instead
 * of an exception.
 */
package com.ixvoza.mCare.ui.custom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillingStatusItem
import com.ixvoza.mCare.model.types.PaymentMessageType
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * A null items list behaves as an empty one, because getItemCount returns 0. A null clickListener
 * means taps are still received but are dropped in each holder's onClick.
 */
class BillingStatusAdapter(private val items: List<BillingStatusItem>?, private val clickListener: ItemClickListener?) : RecyclerView.Adapter<BillingStatusAdapter.StatusViewHolder>() {

    /**
     * getItem returns null for a position it cannot read, so every bind implementation must accept
     * a null item and bind null fields.
     */
    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) = holder.bind(getItem(position))

    /**
     * viewType is the ordinal produced by getItemViewType. Several types share a layout and differ
     * only in what bind does: PAYMENT_WARNING, PAYMENT_PASTDUE and the default branch all inflate
     * mva10_billing_status_item. Example: a PAYMENT_PASTDUE item yields its ordinal, matches the
     * branch for that ordinal and gets a PastDueViewHolder. A status not listed here, such as
     * FAVOUR or DIRECT_DEBIT, falls through to the plain BillingStatusViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        return when (viewType) {
            // The inactive and both active automatic payment types share one layout and holder.
            // AutomaticPaymentsViewHolder.bind chooses the colours from the item's status.
            PaymentMessageType.AUTOMATIC_PAYMENTS_INACTIVE.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_automatic_payments, parent, false)
                AutomaticPaymentsViewHolder(view)
            }
            PaymentMessageType.AUTOMATIC_PAYMENTS_ACTIVE_DIRECT_DEBIT.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_automatic_payments, parent, false)
                AutomaticPaymentsViewHolder(view)
            }
            PaymentMessageType.AUTOMATIC_PAYMENTS_ACTIVE_CREDIT_CARD.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_automatic_payments, parent, false)
                AutomaticPaymentsViewHolder(view)
            }
            // The error type gets its own layout and a holder that binds only the content text.
            PaymentMessageType.AUTOMATIC_PAYMENTS_ERROR.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_error, parent, false)
                ErrorViewHolder(view)
            }
            // All four agreement states share one layout. PaymentAgreementViewHolder sets the
            // texts, icon and background for each status.
            PaymentMessageType.PAYMENT_AGREEMENT_OPEN.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_payment_agreement, parent, false)
                PaymentAgreementViewHolder(view)
            }
            PaymentMessageType.PAYMENT_AGREEMENT_CLOSED.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_payment_agreement, parent, false)
                PaymentAgreementViewHolder(view)
            }
            PaymentMessageType.PAYMENT_AGREEMENT_BROKEN.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_payment_agreement, parent, false)
                PaymentAgreementViewHolder(view)
            }
            PaymentMessageType.PAYMENT_AGREEMENT_PASTDUE.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_payment_agreement, parent, false)
                PaymentAgreementViewHolder(view)
            }
            PaymentMessageType.NO_BILL.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_nobill, parent, false)
                NoBillViewHolder(view)
            }
            PaymentMessageType.PAYMENT_DETAILS.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_total, parent, false)
                TotalViewHolder(view)
            }
            // NO_VALUES is also the fallback returned by getItemViewType when an item cannot be
            // read. In that case this holder is bound with a null item.
            PaymentMessageType.NO_VALUES.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item_novalues_to_pay, parent, false)
                NoValuesViewHolder(view)
            }
            PaymentMessageType.PAYMENT_WARNING.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item, parent, false)
                PaymentWarningViewHolder(view)
            }
            PaymentMessageType.PAYMENT_PASTDUE.ordinal -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item, parent, false)
                PastDueViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_billing_status_item, parent, false)
                BillingStatusViewHolder(view)
            }
        }
    }

    override fun getItemCount() = items?.size ?: 0

    /**
     * A null item, caused by a null list or a bad position inside getItem, makes the !! throw
     * NullPointerException. That exception is logged as a warning and replaced by the NO_VALUES
     * ordinal, so the list shows a fallback card and does not crash while it is laid out.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            return getItem(position)!!.status.ordinal
        } catch (e: NullPointerException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", e)
        } catch (e: ArrayIndexOutOfBoundsException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", e)
        }
        return PaymentMessageType.NO_VALUES.ordinal // return fallback item
    }

    /**
     * Catches every exception, including the one thrown by items!! when the list is null and the
     * one thrown for an index outside 0 until size. It logs the exception at debug level and
     * returns null, so callers get BillingStatusItem? and must handle null.
     */
    private fun getItem(itemPosition: Int) = try {
        items!![itemPosition]
    } catch (e: Exception) {
        AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e)
        null
    }

    /**
     * Receives the tapped card's view and the item bound to it. The item is null when the card was
     * bound from a failed lookup.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, item: BillingStatusItem?)
    }

    /**
     * Shared base type, so onBindViewHolder can call bind without knowing which concrete holder it
     * has. It is inner so that subclasses can reach the private clickListener through
     * this@BillingStatusAdapter.
     */
    abstract inner class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: BillingStatusItem?)
    }

    /**
     * This class is open so that PastDueViewHolder and PaymentWarningViewHolder can reuse its view
     * lookups and base binding, then restyle the result.
     */
    open inner class BillingStatusViewHolder(itemView: View) : StatusViewHolder(itemView) {
        /**
         * Each view is looked up once, when the holder is created. The getters are public and the
         * setters private, so subclasses can read the views and restyle them but cannot replace
         * them.
         */
        var container: ViewGroup = itemView.findViewById(R.id.billing_state_item_container)
            private set
        var title: MCareTextView = itemView.findViewById(R.id.billing_state_item_title)
            private set
        var subtitle: MCareTextView = itemView.findViewById(R.id.billing_state_item_subtitle)
            private set
        var content: MCareTextView = itemView.findViewById(R.id.billing_state_item_content)
            private set
        var footer: MCareTextView = itemView.findViewById(R.id.billing_state_item_footer)
            private set
        var arrow: MCareImageView = itemView.findViewById(R.id.billing_state_item_arrow)
            private set
        var divider: View = itemView.findViewById(R.id.billing_state_item_divider)
            private set

        /**
         * Fills the text views from the item, passing null through when there is no item. It
         * clears the title's compound drawables before any subclass runs. The subclasses call
         * super.bind first and then add their own title icon, so this reset must stay ahead of
         * their changes.
         */
        override fun bind(item: BillingStatusItem?) {
            title.setModelText(item?.title)
            title.setCompoundDrawables(null, null, null, null)
            content.setModelText(item?.content)
            footer.setModelText(item?.footer)
            // A missing subtitle is emptied and hidden with GONE, so it takes no space in the
            // card.
            if (item?.subtitle != null) {
                subtitle.setModelText(item.subtitle)
            } else {
                subtitle.text = ""
                subtitle.visibility = View.GONE
            }

            // FAVOUR and DIRECT_DEBIT cards hide the arrow; every other status shows it. Example:
            // a DIRECT_DEBIT item goes to the default view type, is bound here, and has its arrow
            // set to GONE.
            if (item?.status == PaymentMessageType.FAVOUR || item?.status == PaymentMessageType.DIRECT_DEBIT) {
                arrow.visibility = View.GONE
            } else {
                arrow.visibility = View.VISIBLE
            }

            // The listener is set again on every bind. Because holders are recycled, this makes a
            // tap report the item currently shown and not one bound earlier.
            itemView.setOnClickListener { view -> onClick(this@BillingStatusAdapter, item, view) }
            // In the test environment the card's contentDescription is the status name, for
            // example "PAYMENT_PASTDUE". A null item gives the string "null", since a Kotlin
            // string template prints null as that text.
            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.contentDescription = "${item?.status}"
            }
        }

        /**
         * The adapter is passed in explicitly. With no listener set, the safe call does nothing
         * and the tap is lost.
         */
        private fun onClick(adapter: BillingStatusAdapter, item: BillingStatusItem?, view: View) {
            adapter.clickListener?.onItemClick(view, item)
        }
    }

    /**
     * Uses the base binding unchanged, then puts the mid-level warning icon at the start of the
     * title, after super.bind has cleared it.
     */
    inner class PastDueViewHolder(itemView: View) : BillingStatusViewHolder(itemView) {
        override fun bind(item: BillingStatusItem?) {
            super.bind(item)
            title.setCompoundDrawables(ContextCompat.getDrawable(itemView.context, R.drawable.ic_warning_mid), null, null, null)
        }
    }

    /**
     * Builds on the base binding and turns the card into an alert. The container gets a red
     * gradient, and all text, the divider and the arrow become white with a white arrow drawable.
     * The base bind sets no colours, so these calls must come after super.bind.
     */
    inner class PaymentWarningViewHolder(itemView: View) : BillingStatusViewHolder(itemView) {
        override fun bind(item: BillingStatusItem?) {
            super.bind(item)
            container.setBackgroundResource(R.drawable.bg_card_red_gradient)
            title.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
            title.setCompoundDrawables(ContextCompat.getDrawable(itemView.context, R.drawable.ic_warning_hi), null, null, null)
            subtitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
            content.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
            footer.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
            divider.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
            arrow.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_arrow_simple_right_white))
        }
    }

    /**
     * Shows a payment total. The item's title, content, subtitle and footer fill the title, value,
     * details heading and footer. Its details list is shown in a nested RecyclerView.
     */
    inner class TotalViewHolder(itemView: View) : StatusViewHolder(itemView) {
        private val title: MCareTextView = itemView.findViewById(R.id.billing_status_total_title)
        private val value: MCareTextView = itemView.findViewById(R.id.billing_status_total_value)
        private val detailsTitle: MCareTextView = itemView.findViewById(R.id.billing_status_total_details_title)
        private val footer: MCareTextView = itemView.findViewById(R.id.billing_status_total_footer)
        private val detailsList: RecyclerView = itemView.findViewById(R.id.billing_status_total_details_rv)

        /**
         * The layout manager is attached once, when the holder is created. bind only swaps the
         * adapter, so the nested list keeps one layout manager for as long as the holder is
         * reused.
         */
        init {
            detailsList.layoutManager = LinearLayoutManager(itemView.context)
        }

        override fun bind(item: BillingStatusItem?) {
            title.setModelText(item?.title)
            value.setModelText(item?.content)
            detailsTitle.setModelText(item?.subtitle)
            footer.setModelText(item?.footer)
            // A new BillingStatusTotalsAdapter is created on every bind. It receives
            // item?.details, which is null when either the item or its details are missing.
            detailsList.adapter = BillingStatusTotalsAdapter(item?.details)
            itemView.setOnClickListener { view -> onClick(this@BillingStatusAdapter, item, view) }
            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.contentDescription = "${item?.status}"
            }
        }

        /**
         * Same pattern as in the other holders: the click goes to the adapter's listener, if one
         * is set, together with the item bound last.
         */
        private fun onClick(adapter: BillingStatusAdapter, item: BillingStatusItem?, view: View) {
            adapter.clickListener?.onItemClick(view, item)
        }
    }

    /**
     * Binds the cards for the inactive and active automatic payment states. The status decides the
     * colour scheme, and then the item's title, subtitle and footer fill the title, description
     * and footer.
     */
    inner class AutomaticPaymentsViewHolder(itemView: View) : StatusViewHolder(itemView) {
        private val container: ViewGroup = itemView.findViewById(R.id.billing_status_item_automatic_container)
        private val title: MCareTextView = itemView.findViewById(R.id.billing_status_item_automatic_title)
        private val footer: MCareTextView = itemView.findViewById(R.id.billing_status_item_automatic_footer)
        private val description: MCareTextView = itemView.findViewById(R.id.billing_status_item_automatic_description)

        override fun bind(item: BillingStatusItem?) {
            // INACTIVE gets a BlueLagoon background tint with white text, title icon tint and
            // footer tint. Any other status gets a white background tint with Neutral_33 for the
            // same parts. Both branches set every colour, so a recycled holder that switches state
            // is fully repainted.
            if (item?.status == PaymentMessageType.AUTOMATIC_PAYMENTS_INACTIVE) {
                itemView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Supporting_BlueLagoon))
                TextViewCompat.setCompoundDrawableTintList(title, ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White)))
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                description.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                footer.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                footer.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
            } else {
                itemView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                TextViewCompat.setCompoundDrawableTintList(title, ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33)))
                title.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
                description.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
                footer.setTextColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
                footer.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
            }
            // The item's subtitle is shown in the description view; this layout has no separate
            // subtitle view.
            title.setModelText(item?.title)
            description.setModelText(item?.subtitle)
            footer.setModelText(item?.footer)
            itemView.setOnClickListener { view -> onClick(this@BillingStatusAdapter, item, view) }
        }

        private fun onClick(adapter: BillingStatusAdapter, item: BillingStatusItem?, view: View) {
            adapter.clickListener?.onItemClick(view, item)
        }
    }

    /**
     * Binds the payment agreement cards. The item's own text fields are not read; the status
     * selects fixed text identifiers, the title icon and the container background. The click and
     * test-label handling match the other holders.
     */
    inner class PaymentAgreementViewHolder(itemView: View) : StatusViewHolder(itemView) {
        private val container: ViewGroup = itemView.findViewById(R.id.billing_status_item_agreement_container)
        private val title: MCareTextView = itemView.findViewById(R.id.billing_status_item_agreement_title)
        private val footer: MCareTextView = itemView.findViewById(R.id.billing_status_item_agreement_footer)
        private val description: MCareTextView = itemView.findViewById(R.id.billing_status_item_agreement_description)

        override fun bind(item: BillingStatusItem?) {
            // OPEN uses a BlueLagoon background with the bill icon, and CLOSED uses a GreenFern
            // background with a checkmark icon. PASTDUE and BROKEN both use the red gradient with
            // the high-level warning icon. For any other status the views are left as they are,
            // and only the click listener and test label are set.
            when (item?.status) {
                PaymentMessageType.PAYMENT_AGREEMENT_OPEN -> {
                    title.setSanitizedText("texts.mva10.billing.status.agreement.open.title")
                    title.setCompoundDrawables(ContextCompat.getDrawable(itemView.context, R.drawable.ic_bill_or_report_white), null, null, null)
                    description.setSanitizedText("texts.mva10.billing.status.agreement.open.description")
                    footer.setSanitizedText("texts.mva10.billing.status.agreement.open.footer")
                    container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Supporting_BlueLagoon))
                }
                PaymentMessageType.PAYMENT_AGREEMENT_PASTDUE -> {
                    title.setSanitizedText("texts.mva10.billing.status.agreement.pastdue.title")
                    title.setCompoundDrawables(ContextCompat.getDrawable(itemView.context, R.drawable.ic_warning_hi), null, null, null)
                    description.setSanitizedText("texts.mva10.billing.status.agreement.pastdue.description")
                    footer.setSanitizedText("texts.mva10.billing.status.agreement.pastdue.footer")
                    container.setBackgroundResource(R.drawable.bg_card_red_gradient)
                }
                PaymentMessageType.PAYMENT_AGREEMENT_BROKEN -> {
                    title.setSanitizedText("texts.mva10.billing.status.agreement.broken.title")
                    title.setCompoundDrawables(ContextCompat.getDrawable(itemView.context, R.drawable.ic_warning_hi), null, null, null)
                    description.setSanitizedText("texts.mva10.billing.status.agreement.broken.description")
                    footer.setSanitizedText("texts.mva10.billing.status.agreement.broken.footer")
                    container.setBackgroundResource(R.drawable.bg_card_red_gradient)
                }
                PaymentMessageType.PAYMENT_AGREEMENT_CLOSED -> {
                    title.setSanitizedText("texts.mva10.billing.status.agreement.closed.title")
                    title.setCompoundDrawables(ContextCompat.getDrawable(itemView.context, R.drawable.ic_checkmark_green_white_bg), null, null, null)
                    description.setSanitizedText("texts.mva10.billing.status.agreement.closed.description")
                    footer.setSanitizedText("texts.mva10.billing.status.agreement.closed.footer")
                    container.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Supporting_GreenFern))
                }
                else -> {}
            }
            itemView.setOnClickListener { view -> onClick(this@BillingStatusAdapter, item, view) }
            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.contentDescription = "${item?.status}"
            }
        }

        private fun onClick(adapter: BillingStatusAdapter, item: BillingStatusItem?, view: View) {
            adapter.clickListener?.onItemClick(view, item)
        }
    }

    /**
     * Binds the no-bill card: the item's title and subtitle, plus the shared click and test-label
     * handling.
     */
    inner class NoBillViewHolder(itemView: View) : StatusViewHolder(itemView) {
        private val title: MCareTextView
        private val subtitle: MCareTextView

        /**
         * The views are assigned in init instead of in the declarations. The effect is the same:
         * each view is found once per holder.
         */
        init {
            title = itemView.findViewById(R.id.billing_state_item_nobill_title)
            subtitle = itemView.findViewById(R.id.billing_state_item_nobill_subtitle)
        }

        override fun bind(item: BillingStatusItem?) {
            title.setModelText(item?.title)
            subtitle.setModelText(item?.subtitle)
            itemView.setOnClickListener { view -> onClick(this@BillingStatusAdapter, item, view) }
            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.contentDescription = "${item?.status}"
            }
        }

        private fun onClick(adapter: BillingStatusAdapter, item: BillingStatusItem?, view: View) {
            adapter.clickListener?.onItemClick(view, item)
        }
    }

    /**
     * Binds the card for having nothing to pay: the item's title and its content as the value. It
     * is also the holder that receives a null item when getItemViewType falls back to NO_VALUES.
     */
    inner class NoValuesViewHolder(itemView: View) : StatusViewHolder(itemView) {
        private val title: MCareTextView = itemView.findViewById(R.id.billing_state_item_novalues_to_pay_title)
        private val value: MCareTextView = itemView.findViewById(R.id.billing_state_item_novalues_to_pay_value)

        override fun bind(item: BillingStatusItem?) {
            title.setModelText(item?.title)
            value.setModelText(item?.content)
            itemView.setOnClickListener { view -> onClick(this@BillingStatusAdapter, item, view) }
            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.contentDescription = "${item?.status}"
            }
        }

        private fun onClick(adapter: BillingStatusAdapter, item: BillingStatusItem?, view: View) {
            adapter.clickListener?.onItemClick(view, item)
        }
    }

    /**
     * Binds only the item's content into the message view. It sets no click listener and no test
     * contentDescription, so tapping this card never reaches clickListener.
     */
    inner class ErrorViewHolder(itemView: View) : StatusViewHolder(itemView) {
        private val message: MCareTextView = itemView.findViewById(R.id.billing_status_item_error_message)
        override fun bind(item: BillingStatusItem?) {
            message.setModelText(item?.content)
        }
    }
}
