/*
 * Shows the saved payment cards followed by one extra row for adding a card, and tracks a single
 * selected card. getItemCount adds one to the card count, and bind treats the position equal to
 * the card count as the add row. Tapping a card stores its position in selectedPosition, tells the
 * listener and redraws every row, so only that row shows as selected. Tapping the add row resets
 * the selection and calls onAddCardClicked. selectedCard reads the stored position back from the
 * card list.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.StringUtils

class CreditCardsAdapter(
    val mCreditCards: List<CreditCard>,
    private val initialSelection: Int?,
    val mItemClicked: CreditCardClickListener
) :
    RecyclerView.Adapter<CreditCardsAdapter.CreditCardViewHolder>() {

    /**
     * -1 means no card is selected, and a null initialSelection starts with none; an
     * initialSelection of 2 highlights the third card on the first bind.
     */
    private var selectedPosition = initialSelection ?: -1

    /**
     * Indexes the card list directly with selectedPosition, so it points at a card only while the
     * position is below the card count.
     */
    val selectedCard: CreditCard?
        get() {
            if (selectedPosition == -1 || itemCount == 0)
                return null
            else
                return mCreditCards[selectedPosition]
        }

    /**
     * The add row never calls onCardSelected; it calls onAddCardClicked.
     */
    interface CreditCardClickListener {
        fun onCardSelected(creditCard: CreditCard)
        fun onAddCardClicked()
    }

    inner class CreditCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView = itemView.findViewById<MCareImageView>(R.id.automatic_card_icon)
        private val numberText = itemView.findViewById<MCareTextView>(R.id.automatic_card_number)
        private val expiryText = itemView.findViewById<MCareTextView>(R.id.automatic_card_expiry)

        fun bind(position: Int) {
            // With 3 cards, positions 0 to 2 are cards and position 3 is the add row.
            if (position == mCreditCards.size) {
                iconView.setImageDrawableById(
                    itemView.context,
                    R.drawable.ic_payment_card_red
                )
                numberText.setSanitizedText("texts.mva10.payments.automatic.topup.cards.add")
                // Holders are recycled between both row kinds, so each branch sets visibility,
                // selection and click handling again; the card branch makes the expiry text
                // visible once more.
                expiryText.visibility = View.GONE
                // The add row is never drawn as selected.
                itemView.isSelected = false
                itemView.setOnClickListener { clearSelection(it) }
            } else {
                val creditCard = mCreditCards[position]
                numberText.text = "${creditCard.mask} ${creditCard.lastFourDigits}"

                expiryText.visibility = View.VISIBLE
                // The state is compared ignoring case, and an inactive card shows the expired text
                // instead of a date.
                if (creditCard.state.equals("Inactive", true)) {
                    expiryText.setSanitizedText("texts.mva10.memorizecreditcard.home.card.detail.validity.expired")
                } else {
                    // Puts the card's expirationDate, as text, in place of the {{monthYearString}}
                    // placeholder; a template without the placeholder is shown unchanged.
                    val validity =
                        StringUtils.getText("texts.mva10.memorizecreditcard.home.card.detail.validity")
                            .replace("{{monthYearString}}", "${creditCard.expirationDate}")
                    expiryText.text = validity
                }
                // Brand "mc" or "visa" gets its own logo; any other value, null included, gets the
                // generic card icon.
                iconView.setImageDrawableById(
                    itemView.context,
                    when (creditCard.brand) {
                        "mc" -> R.drawable.ic_mastercard
                        "visa" -> R.drawable.ic_visa
                        else -> R.drawable.ic_tray_myaccount_credit_card
                    }
                )
                // The highlight comes from the shared selectedPosition, so it stays correct after
                // recycling.
                itemView.isSelected = selectedPosition == position
                // The position is captured when the row is bound, and the full refresh after each
                // change rebinds it.
                itemView.setOnClickListener { onCardClick(position, creditCard, it) }
            }
        }

        private fun clearSelection(view: View) {
            // Resets to no selection before notifying the listener and redrawing.
            selectedPosition = -1
            mItemClicked.onAddCardClicked()
            notifyDataSetChanged()
        }

        private fun onCardClick(position: Int, creditCard: CreditCard, view: View) {
            // Tapping the card that is already selected does nothing, and the listener is not
            // called again.
            if (selectedPosition != position) {
                mItemClicked.onCardSelected(creditCard)
                selectedPosition = position
                // Redraws every row so that the previously selected row loses its highlight.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.mva10_automatic_cards_item, parent, false)
        return CreditCardViewHolder(view)
    }

    /**
     * The extra 1 is the add-card row.
     */
    override fun getItemCount(): Int = mCreditCards.size + 1

    override fun onBindViewHolder(holder: CreditCardViewHolder, position: Int) {
        holder.bind(position)
    }
}
