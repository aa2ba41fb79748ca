/*
 * Lists the fractions of a payment agreement, one row per PaymentAgreementFraction, showing its
 * title, description, amount and a status badge. Each view holder finds its views once when it is
 * created. On bind, PAID and PASTDUE rows get a padded, colored badge with a fixed label, while
 * other statuses show the due date on a white badge with no padding. Tapping a row that has a
 * fraction sends the view, the fraction and its position to the optional listener. A null list
 * gives zero rows, and any position that cannot be read binds as a null fraction.
 */
package com.ixvoza.mCare.ui.custom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.PaymentAgreementFraction
import com.ixvoza.mCare.model.types.PaymentStatus
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class PaymentAgreementFractionAdapter(
    private val items: List<PaymentAgreementFraction>?,
    private val clickListener: OnFractionClickListener?
) : RecyclerView.Adapter<PaymentAgreementFractionAdapter.FractionViewHolder>() {

    interface OnFractionClickListener {
        fun onFractionClick(view: View,  itemData: PaymentAgreementFraction, itemIndex: Int)
    }

    /**
     * The view holder which displays the fraction items.
     * @param itemView the root view for the row layout.
     */
    inner class FractionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: MCareTextView
        private val statusView: MCareTextView
        private val descriptionView: MCareTextView
        private val valueView: MCareTextView
        /**
         * Both paddings are read from dimension resources in init and reused on every bind.
         */
        private var verticalPadding: Int = 0
        private var horizontalPadding: Int = 0

        private fun onItemClick(itemData: PaymentAgreementFraction, itemIndex: Int, view: View){
            clickListener?.onFractionClick(view, itemData, itemIndex)
        }

        init {
            verticalPadding = itemView.resources.getDimensionPixelSize(R.dimen.dimen_2dp)
            horizontalPadding = itemView.resources.getDimensionPixelSize(R.dimen.dimen_5dp)
            titleView = itemView.findViewById<MCareTextView>(R.id.payment_agreement_fraction_title)
            statusView = itemView.findViewById<MCareTextView>(R.id.payment_agreement_fraction_status)
            descriptionView = itemView.findViewById<MCareTextView>(R.id.payment_agreement_fraction_description)
            valueView = itemView.findViewById<MCareTextView>(R.id.payment_agreement_fraction_value)
        }

        fun bind(fraction: PaymentAgreementFraction?, position: Int) {
            titleView.setModelText(fraction?.title)
            // The description is converted to a string and trimmed, and a missing fraction or
            // description shows as empty text.
            val description = fraction?.description?.toString()?.trim() ?: ""
            descriptionView.text = description
            // A null fraction or value shows as amount 0.
            val amount = fraction?.value ?: 0L
            valueView.text = StringUtils.formatAmount(amount.toInt(), true)

            // Set padding for status view
            if (fraction?.status == PaymentStatus.PAID || fraction?.status == PaymentStatus.PASTDUE) {
                statusView.setPadding(
                    horizontalPadding,
                    verticalPadding,
                    horizontalPadding,
                    verticalPadding
                )
            } else {
                statusView.setPadding(0, 0, 0, 0)
            }

            // Set fraction state date / label
            val stateColor: Int
            val stateLabel: Int
            // Picks a background color and a text color resource for the badge. Any status other
            // than PAID or PASTDUE, null included, gets a white background with a neutral text
            // color.
            if (fraction?.status == PaymentStatus.PAID) {
                stateColor = R.color.PALETTE_Vodafone_Supporting_GreenFern
                stateLabel = R.color.PALETTE_Vodafone_Neutral_White
            } else if (fraction?.status == PaymentStatus.PASTDUE) {
                stateColor = R.color.PALETTE_Vodafone_Core_Red
                stateLabel = R.color.PALETTE_Vodafone_Neutral_White
            } else {
                stateColor = R.color.PALETTE_Vodafone_Neutral_White
                stateLabel = R.color.PALETTE_Vodafone_Neutral_66
            }
            statusView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(itemView.context, stateColor)
            )
            statusView.setTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.context, stateLabel)
                )
            )
            // PAID and PASTDUE show fixed status labels. Any other status shows the fraction's due
            // date, which is null when the fraction is null.
            val datestr = when (fraction?.status) {
                PaymentStatus.PAID -> {
                    GenericText("texts.mva10.billing.agreement.fraction.status.paid")
                }
                PaymentStatus.PASTDUE -> {
                    GenericText("texts.mva10.billing.agreement.fraction.status.pastdue")
                }
                else -> {
                    fraction?.dueDate
                }
            }
            statusView.setModelText(datestr)
            // The click handler is set only for a non-null fraction, and it captures the position
            // passed to this bind.
            fraction?.apply { itemView.setOnClickListener{onItemClick(this, position, it)} }
            // In the test environment the row's content description carries the status name, for
            // example "PAID", or "null" when the fraction or its status is missing.
            if(Defaults.IS_TEST_ENVIROMENT)
                itemView.contentDescription = fraction?.status.toString()
        }
    }

    /**
     * A null list makes items!! throw, and a position outside the list throws an index exception.
     * Both are caught, logged at debug level, and turned into a null result.
     */
    private fun getItem(position: Int): PaymentAgreementFraction? {
        return try {
            items!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e)
            null
        }
    }

    override fun onBindViewHolder(holder: FractionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FractionViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_billing_payment_agreement_fraction, parent, false)
        return FractionViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The view type is the ordinal of the fraction's status, so each status gets its own view type
     * even though one layout is used for all. A null fraction or status leads to the _UNKNOWN
     * ordinal.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            return getItem(position)!!.status!!.ordinal
        } catch (e: NullPointerException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", e)
        } catch (e: ArrayIndexOutOfBoundsException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", e)
        }
        return PaymentStatus._UNKNOWN.ordinal
    }

}
