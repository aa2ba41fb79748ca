/*
 * Shows a mixed RecyclerView list of stored cards, add and delete-all buttons, dividers and an
 * automatic top-up card. Each StoredCardListItem's type ordinal chooses a view holder in
 * onCreateViewHolder. Every holder extends BaseViewHolder and binds itself from its item, routing
 * clicks to StoredCardsListener or AutomaticTopupListener; either listener may be null, in which
 * case the clicks do nothing. setItems and clearItems replace the whole list and call
 * notifyDataSetChanged, with no diffing.
 */
package com.ixvoza.mCare.ui.custom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.databinding.MemorizeCreditCardItemBinding
import com.ixvoza.mCare.databinding.MyPlanMenuButtonsCardBinding
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI

/**
 * <h1>StoredCardsAdapter</h1>
 * This class is the adapter used to populate the list of stored credit cards on the credit card list screen.
 * */
class StoredCardsAdapter(private var itemList: List<StoredCardListItem>?,
                         private val listener: StoredCardsListener?,
                         private val automaticTopupListener: AutomaticTopupListener? = null): RecyclerView.Adapter<StoredCardsAdapter.BaseViewHolder>() {

    /**
     * StoredCardsListener interface
     */
    interface StoredCardsListener {
        fun onCardRemove(creditCard: CreditCard)
        fun onAddButtonClick()
        fun onDeleteAllClick()
    }

    /**
     * AutomaticTopupListener interface
     */
    interface AutomaticTopupListener {
        fun onTopupClick()
        fun onCreateClick()
    }

    /**
     * inner class BaseViewHolder
     */
    abstract inner class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: StoredCardListItem?)
    }

    /**
     * private function getItem. Will return item from itemList based on index given as param, or null if it fails.
     */
    private fun getItem(position: Int): StoredCardListItem? {
        // Both a null itemList (through !!) and an out-of-range position throw here; either way
        // the exception is logged and null is returned. For example, itemList null and position 0
        // gives null, so bind and getItemViewType must accept a null item.
        return try {
            itemList!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(UI,
                    "Exception at getItem, will return null.", e)
            null
        }
    }

    /**
     * <h1>CardItemViewHolder</h1>
     * View holder for each item of the recycler view (for each stored card).
     * Will use a data binding to easily populate the view.
     * */
    inner class CardItemViewHolder(private val binding: MemorizeCreditCardItemBinding): BaseViewHolder(binding.root) {

        /**
         * These views are looked up once per holder on the binding root and reused on every bind,
         * alongside the binding itself.
         */
        private val removeIconView: MCareImageView = itemView.findViewById(R.id.cc_item_remove_icon)
        private val numberView: MCareTextView = itemView.findViewById(R.id.cc_item_number)
        private val dateView: MCareTextView = itemView.findViewById(R.id.cc_item_date)
        private val iconView: MCareImageView = itemView.findViewById(R.id.cc_item_icon)

        /**
         * Brand codes are compared exactly and case-sensitively, so "MC", an unknown brand or null
         * all fall back to the generic card icon.
         */
        private fun getBrandIcon(brand: String?): Int {
            return when(brand) {
                "mc" -> R.drawable.ic_mastercard
                "visa" -> R.drawable.ic_visa
                else -> R.drawable.ic_tray_myaccount_credit_card
            }
        }

        private fun onRemoveCardClick(item: StoredCardListItem) {
            // Bind only attaches this click when itemData's id is non-empty, which also means
            // itemData is non-null, so the !! holds for clicks wired there.
            listener?.onCardRemove(item.itemData!!)
        }

        override fun bind(item: StoredCardListItem?) {
            if (item == null) {
                AppLogger.logDebug(UI, "Credit Card Item data is null!!")
                return
            }

            numberView.text = "${item.itemData?.mask} ${item.itemData?.lastFourDigits}"

            // A null itemData makes the id null, which counts as empty, so the icon is hidden.
            // INVISIBLE keeps the icon's space in the row instead of collapsing it.
            if (item.itemData?.id.isNullOrEmpty()) {
                removeIconView.visibility = View.INVISIBLE
            } else {
                removeIconView.visibility = View.VISIBLE
                removeIconView.setOnClickListener { onRemoveCardClick(item) }
            }

            val key = StringUtils.getText("texts.mva10.memorizecreditcard.home.card.detail.validity")
            // The translated text must contain the {{monthYearString}} placeholder. With "Valid
            // until {{monthYearString}}" and an expiration date whose toString() is "12/27", the
            // result is "Valid until 12/27".
            dateView.text = key.replace("{{monthYearString}}", item.itemData?.expirationDate.toString())

            iconView.setImageDrawableById(itemView.context, getBrandIcon(item.itemData?.brand))

            // The card is also handed to the data binding, so layout expressions can fill more
            // fields in addition to the ones set manually above.
            binding.setCreditCard(item.itemData)
        }
    }

    /**
     * <h1>AddButtonViewHolder</h1>
     * View holder for the add button item.
     * */
    inner class AddButtonViewHolder(itemView: View): BaseViewHolder(itemView) {

        private fun onAddClick() {
            listener?.onAddButtonClick()
        }

        /**
         * Add and remove-all share the same button layout and differ only in text and callback. If
         * the root is not an MCareButton, the safe cast skips binding entirely.
         */
        override fun bind(item: StoredCardListItem?) {
            (itemView as? MCareButton)?.apply {
                setTranslatedText("texts.mva10.storedcards.automatic.button.create")
                setOnClickListener { onAddClick() }
            }
        }
    }

    /**
     * <h1>RemoveAllViewHolder</h1>
     * View holder for the remove all button.
     * */
    inner class RemoveAllViewHolder(itemView: View): BaseViewHolder(itemView) {

        private fun onRemoveAllClick() {
            listener?.onDeleteAllClick()
        }

        override fun bind(item: StoredCardListItem?) {
            (itemView as? MCareButton)?.apply {
                setTranslatedText("texts.mva10.memorizecreditcard.home.button.removeAll")
                setOnClickListener { onRemoveAllClick() }
            }
        }
    }

    /**
     * <h1>DividerViewHolder</h1>
     * View holder for a horizontal divider in recyclerview.
     * */
    inner class DividerViewHolder(itemView: View): BaseViewHolder(itemView) {
        override fun bind(item: StoredCardListItem?) {
            // NOOP
        }
    }

    /**
     * <h1>AutomaticTopupViewHolder</h1>
     */
    inner class AutomaticTopupViewHolder(private val binding: MyPlanMenuButtonsCardBinding) : BaseViewHolder(binding.root) {

        private fun onTopupClick() {
            automaticTopupListener?.onTopupClick()
        }

        private fun onCreateClick() {
            automaticTopupListener?.onCreateClick()
        }

        /**
         * There are three cases: true, false, and null (a null item or an unset flag). In the null
         * case neither styling branch runs, so the colours and secondary button keep whatever the
         * recycled view already had.
         */
        override fun bind(item: StoredCardListItem?) {
            val isConfigured = item?.autoTopupConfigured
            if (isConfigured == true) {
                // In the configured state the card has a light background, dark text and a solid
                // red create button, and it shows a secondary button that opens top-up.
                binding.root.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                binding.title.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
                binding.description.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
                binding.primaryButton.apply {
                    setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.btn_rect_solid_red_text))
                    background = ContextCompat.getDrawable(itemView.context, R.drawable.mva10_btn_roundrect_solid_red)
                    setTranslatedText("texts.mva10.payments.automatic.topup.list.create")
                }
                binding.secondaryButton.apply {
                    visibility = View.VISIBLE
                    setTranslatedText("texts.mva10.myplan.topups.topup.automatic.card.list.button")
                    setOnClickListener { onTopupClick() }
                }
            } else if (isConfigured == false) {
                // In the unconfigured state the colours are inverted onto a blue background with
                // white text and a white button.
                binding.root.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Supporting_BlueLagoon))
                binding.title.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                binding.description.setTextColor(
                    ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White))
                binding.primaryButton.apply {
                    setTextColor(ContextCompat.getColorStateList(itemView.context, R.color.btn_rect_solid_white_text))
                    background = ContextCompat.getDrawable(itemView.context, R.drawable.mva10_btn_roundrect_solid_white)
                    setTranslatedText("texts.mva10.myplan.topups.topup.automatic.card.create.button")
                }
                // The secondary button is hidden with GONE so a holder recycled from the
                // configured state stops showing it and its space collapses.
                binding.secondaryButton.visibility = View.GONE
            }

            binding.title.setSanitizedText("texts.mva10.myplan.topups.topup.automatic.card.title")
            binding.description.setSanitizedText("texts.mva10.myplan.topups.topup.automatic.card.description.general")

            // The primary button triggers onCreateClick in every state; only its styling and label
            // change.
            binding.primaryButton.setOnClickListener { onCreateClick() }
        }

    }

    /**
     * Method used to clear the recycler view and reset it to original empty status.
     * */
    fun clearItems() {
        // An empty list is used rather than null, so getItemCount returns 0 and getItem never
        // reaches the null path.
        itemList = emptyList()
        notifyDataSetChanged()
    }

    /**
     * Method used to get the listener associated with this adapter
     * */
    fun getListener(): StoredCardsListener? {
        return listener
    }

    /**
     * Method used to populate the adapter with list given as param.
     * */
    fun setItems(list: List<StoredCardListItem>) {
        // The list is stored as given, not copied, and the whole RecyclerView is rebound.
        itemList = list
        notifyDataSetChanged()
    }

    /**
     * The item may be null (see getItem), and each holder's bind must tolerate that.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Method that inflates the correct view for each card item type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is a CardType ordinal from getItemViewType. Any ordinal not listed here falls
        // to the stored-card layout.
        return when (viewType) {
            CardType.DELETE_ALL_BUTTON.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_stored_cards_button_item, parent, false)
                RemoveAllViewHolder(itemView)
            }
            CardType.ADD_BUTTON.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_stored_cards_button_item, parent, false)
                AddButtonViewHolder(itemView)
            }
            CardType.CARD_CREATE.ordinal -> {
                val binding = MyPlanMenuButtonsCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AutomaticTopupViewHolder(binding)
            }
            CardType.DIVIDER.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_horizontal_divider, parent, false)
                DividerViewHolder(itemView)
            }
            else -> {
                val binding = MemorizeCreditCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CardItemViewHolder(binding)
            }
        }
    }

    /**
     * Method which returns the amount of items in
     * the data list so the recyclerView knows how many items to inflate.
     *
     * @return int
     */
    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    /**
     * Override method to get each row's item view type
     * This is required because we will have various
     * view types for the recyclerView.
     */
    override fun getItemViewType(position: Int): Int {
        // A null item or a null type yields 0, which onCreateViewHolder resolves through the same
        // when to whichever branch matches ordinal 0.
        return getItem(position)?.type?.ordinal ?: 0
    }

}
