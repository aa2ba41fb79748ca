/*
 * Shows the top-up widget cards in a RecyclerView. getItemViewType turns each item's TopupType
 * into its ordinal, onCreateViewHolder picks a layout and holder for that ordinal, and
 * onBindViewHolder passes the item to that holder's bind. The recurring, automatic and simple
 * holders share one buttons-card layout and differ only in the texts, colours and clicks they set.
 * The menu holder nests a WidgetMenuItemsAdapter. Every click goes back through getListener to one
 * TopupsActionListener method, together with the clicked view and the card's item.
 */
package com.ixvoza.mCare.ui.custom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.MyPlanTopupsWidgetConfig
import com.ixvoza.mCare.model.WidgetMenuItem
import com.ixvoza.mCare.model.types.TopupType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Binds one card per MyPlanTopupsWidgetConfig and picks the holder from the item's TopupType. The
 * listener may be null, and then every click does nothing.
 */
class TopupsAdapter(
        private val mItems: List<MyPlanTopupsWidgetConfig>,
        private val listener: TopupsActionListener?
) : RecyclerView.Adapter<TopupsAdapter.BaseViewHolder>() {

    /**
     * Each callback receives the clicked view and the item of the card it came from. The menu
     * callback also receives the WidgetMenuItem that was chosen.
     */
    interface TopupsActionListener {
        //Menu
        fun onMenuItemClick(view: View, data: MyPlanTopupsWidgetConfig, item: WidgetMenuItem)

        //Recurring topups
        fun onRecurringCreateClick(view: View, data: MyPlanTopupsWidgetConfig)
        fun onRecurringListClick(view: View, data: MyPlanTopupsWidgetConfig)

        //Automatic topups
        fun onAutomaticCreateClick(view: View, data: MyPlanTopupsWidgetConfig)
        fun onAutomaticListClick(view: View, data: MyPlanTopupsWidgetConfig)
        fun onAutomaticHistoryClick(view: View, data: MyPlanTopupsWidgetConfig)

        //Simple Top-up !
        fun onSimpleTopupClick(view: View, data: MyPlanTopupsWidgetConfig)
    }

    /**
     * For a position outside mItems this logs the exception and returns null instead of throwing.
     * Both getItemViewType and onBindViewHolder rely on that null.
     */
    private fun getItem(position: Int): MyPlanTopupsWidgetConfig? {
        return try {
            mItems[position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e)
            null
        }
    }

    /**
     * This shared base lets onCreateViewHolder return any of the holders, and lets
     * onBindViewHolder call bind without knowing which holder it has.
     */
    abstract inner class BaseViewHolder(view: View): RecyclerView.ViewHolder(view) {
        abstract fun bind(data: MyPlanTopupsWidgetConfig)
    }

    /**
     * Its views are looked up as nullable types, so if the layout lacks an id, the safe calls in
     * bind skip that step.
     */
    inner class RecurringTopupsViewHolder(itemView: View): BaseViewHolder(itemView) {

        private val titleView: MCareTextView? = itemView.findViewById<MCareTextView?>(R.id.buttonscard_title)
        private val descriptionView: MCareTextView? = itemView.findViewById<MCareTextView?>(R.id.buttonscard_description)
        private val primaryButton: MCareButton? = itemView.findViewById<MCareButton?>(R.id.buttonscard_primary_button)
        private val secondaryButton: MCareButton? = itemView.findViewById<MCareButton?>(R.id.buttonscard_secondary_button)

        override fun bind(data: MyPlanTopupsWidgetConfig) {
            titleView?.setSanitizedText("texts.mva10.myplan.topups.topup.recurring.card.title")
            descriptionView?.setSanitizedText("texts.mva10.myplan.topups.topup.recurring.card.description")
            primaryButton?.setTranslatedText("texts.mva10.myplan.topups.topup.recurring.card.create.button")
            // The click listeners are set again on every bind, so a recycled holder reports the
            // item it currently shows rather than the first item it was bound to.
            primaryButton?.setOnClickListener { handleRecurringCreate(this@TopupsAdapter, data, it) }
            secondaryButton?.setTranslatedText("texts.mva10.myplan.topups.topup.recurring.card.list.button")
            secondaryButton?.setOnClickListener { handleRecurringList(this@TopupsAdapter, data, it) }
        }

        private fun handleRecurringCreate(adapter: TopupsAdapter, data: MyPlanTopupsWidgetConfig, view: View) {
            adapter.getListener()?.onRecurringCreateClick(view, data)
        }

        private fun handleRecurringList(adapter: TopupsAdapter, data: MyPlanTopupsWidgetConfig, view: View) {
            adapter.getListener()?.onRecurringListClick(view, data)
        }
    }

    inner class ButtonsCardViewHolder(itemView: View): BaseViewHolder(itemView) {

        private val titleView = itemView.findViewById<MCareTextView>(R.id.buttonscard_title)
        private val descriptionView = itemView.findViewById<MCareTextView>(R.id.buttonscard_description)
        private val primaryButton = itemView.findViewById<MCareButton>(R.id.buttonscard_primary_button)
        private val secondaryButton: MCareButton? = itemView.findViewById<MCareButton?>(R.id.buttonscard_secondary_button)

        override fun bind(data: MyPlanTopupsWidgetConfig) {
            // The check data.status == false holds only for false. A null status therefore takes
            // the same path as true: the neutral text colour, a white card tint and the red
            // button. A status of false gives white text, the blue tint and the white button.
            titleView.setTextColor(if (data.status == false) ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White) else ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
            descriptionView.setTextColor(if (data.status == false) ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_White) else ContextCompat.getColor(itemView.context, R.color.PALETTE_Vodafone_Neutral_33))
            primaryButton.setTextColor(if (data.status == false) ContextCompat.getColorStateList(itemView.context, R.color.btn_rect_solid_white_text) else ContextCompat.getColorStateList(itemView.context, R.color.btn_rect_solid_red_text))
            itemView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(itemView.context, if (data.status == false) R.color.PALETTE_Vodafone_Supporting_BlueLagoon else R.color.PALETTE_Vodafone_Neutral_White)))
            primaryButton.setBackground(ContextCompat.getDrawable(itemView.context, if (data.status == false) R.drawable.mva10_btn_roundrect_solid_white else   R.drawable.mva10_btn_roundrect_solid_red))
            titleView?.setSanitizedText("texts.mva10.myplan.topups.topup.automatic.card.title")
            // When status is false, only the create button is shown. Otherwise the secondary
            // button is made visible again, because a recycled holder may have hidden it. In that
            // case it opens the history, while the primary button opens the list.
            if (data.status == false) {
                descriptionView?.setSanitizedText("texts.mva10.myplan.topups.topup.automatic.card.description.general")
                primaryButton?.setTranslatedText("texts.mva10.myplan.topups.topup.automatic.card.create.button")
                secondaryButton?.setVisibility(View.GONE)
                primaryButton?.setOnClickListener { handleAutomaticCreate(this@TopupsAdapter, data, it) }
            } else {
                descriptionView?.setSanitizedText("texts.mva10.myplan.topups.topup.automatic.card.description.empty")
                primaryButton?.setTranslatedText("texts.mva10.myplan.topups.topup.automatic.card.list.button")
                secondaryButton?.setVisibility(View.VISIBLE)
                secondaryButton?.setTranslatedText("texts.mva10.myplan.topups.topup.automatic.card.history.button")
                primaryButton?.setOnClickListener { handleAutomaticList(this@TopupsAdapter, data, it) }
                secondaryButton?.setOnClickListener { handleAutomaticHistory(this@TopupsAdapter, data, it) }
            }
        }

        private fun handleAutomaticCreate(adapter: TopupsAdapter, data: MyPlanTopupsWidgetConfig, view: View) {
            adapter.getListener()?.onAutomaticCreateClick(view, data)
        }

        private fun handleAutomaticList(adapter: TopupsAdapter, data: MyPlanTopupsWidgetConfig, view: View) {
            adapter.getListener()?.onAutomaticListClick(view, data)
        }

        private fun handleAutomaticHistory(adapter: TopupsAdapter, data: MyPlanTopupsWidgetConfig, view: View) {
            adapter.getListener()?.onAutomaticHistoryClick(view, data)
        }
    }

    inner class SimpleTopupsViewHolder(itemView: View): BaseViewHolder(itemView) {
        private val titleView: MCareTextView? = itemView.findViewById<MCareTextView?>(R.id.buttonscard_title)
        private val descriptionView: MCareTextView? = itemView.findViewById<MCareTextView?>(R.id.buttonscard_description)
        private val primaryButton: MCareButton? = itemView.findViewById<MCareButton?>(R.id.buttonscard_primary_button)
        private val secondaryButton = itemView.findViewById<MCareButton>(R.id.buttonscard_secondary_button)

        override fun bind(data: MyPlanTopupsWidgetConfig) {
            titleView?.setSanitizedText("texts.mva10.myplan.topups.topup.card.title")
            descriptionView?.setSanitizedText("texts.mva10.myplan.topups.topup.card.description")
            primaryButton?.setTranslatedText("texts.mva10.myplan.topups.topup.card.button")
            // The simple card never uses the second button, so it is hidden on every bind. This
            // also resets a holder that was last shown with the button visible.
            secondaryButton.setVisibility(View.GONE)
            primaryButton?.setOnClickListener { handleSimpleTopup(this@TopupsAdapter, data, it) }
        }

        private fun handleSimpleTopup(
              adapter: TopupsAdapter,
              data: MyPlanTopupsWidgetConfig,
              view: View
        ) {
            adapter.getListener()?.onSimpleTopupClick(view, data)
        }
    }

    inner class MenuViewHolder(itemView: View): BaseViewHolder(itemView) {

        private val titleView: MCareTextView = itemView.findViewById<MCareTextView>(R.id.my_plan_usage_item_general_list_title)
        private val generalList: RecyclerView = itemView.findViewById<RecyclerView>(R.id.my_plan_usage_item_general_list_rv)

        /**
         * Captures the card's item, so that a tap on a nested menu entry reaches onMenuItemClick
         * together with this card's data.
         */
        private inner class MenuItemClickListener(private val outer: TopupsAdapter, private val data: MyPlanTopupsWidgetConfig) : WidgetMenuItemsAdapter.OnWidgetMenuItemClickListener {
            override fun onItemClick(v: View, menuItem: WidgetMenuItem) {
                outer.getListener()?.onMenuItemClick(v, data, menuItem)
            }
        }

        override fun bind(data: MyPlanTopupsWidgetConfig) {
            data.title.let {
                // A null or empty title hides the header. For example, title = "" gives length 0
                // and View.GONE, while null falls back to 0 through the elvis operator.
                titleView.setVisibility(if ((it?.length ?: 0) == 0) View.GONE else View.VISIBLE)
                titleView.setSanitizedText(it)
            }

            // A new nested adapter is created on each bind, so the list always shows the entries
            // of the item currently bound.
            generalList.adapter = WidgetMenuItemsAdapter(data.items, MenuItemClickListener(this@TopupsAdapter, data))
        }

        /**
         * Runs after the property initializers above, so generalList is already found. The layout
         * manager is set once per holder and kept across binds.
         */
        init {
            val generalListLayoutManager = LinearLayoutManager(itemView.context)
            generalList.layoutManager = generalListLayoutManager
        }
    }

    fun getListener(): TopupsActionListener? {
        return listener
    }

    /**
     * Handles every view type that matches none of the four known ones, including the _UNKNOWN
     * fallback from getItemViewType. It shows the empty layout and binds nothing.
     */
    inner class EmptyViewHolder(itemView: View): BaseViewHolder(itemView) {

        override fun bind(data: MyPlanTopupsWidgetConfig) {
            // do nothing
        }
    }

    /**
     * viewType is the ordinal that getItemViewType returned. The recurring, automatic and simple
     * types all inflate mva10_my_plan_menu_buttonscard, and the menu type inflates the general
     * list layout. Any other value gets the empty holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when {
            viewType == TopupType.TOPUPSRECURRINGTOPUPS_XL.ordinal -> {
                RecurringTopupsViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.mva10_my_plan_menu_buttonscard, parent, false)
                )
            }
            viewType == TopupType.TOPUPSAUTOMATICTOPUPS_XL.ordinal -> {
                ButtonsCardViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.mva10_my_plan_menu_buttonscard, parent, false)
                )
            }
            viewType == TopupType.TOPUPSSIMPLETOPUPS_XL.ordinal -> {
                SimpleTopupsViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.mva10_my_plan_menu_buttonscard, parent, false)
                )
            }
            viewType == TopupType.MENU.ordinal -> {
                MenuViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
                )
            }
            else -> {
                EmptyViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.mva10_my_plan_usage_item_empty, parent, false)
                )
            }
        }
    }

    /**
     * Only logs the holder's position. No view state is cleared here, so each bind has to reset
     * whatever it changes.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        AppLogger.logDebug(AppLogger.LogCategory.UI, "recycled! " + holder.bindingAdapterPosition)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        AppLogger.logDebug(AppLogger.LogCategory.UI, "ViewHolder BIND for [${item?.type?.name ?: "null"}]")
        // A null item returns before bind, so the holder keeps whatever it showed the last time it
        // was bound.
        if (item == null) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Null TopupsWidgetConfig in recyclerview! Skipping...")
            return
        }
        holder.bind(item)

        // In test environments, the card's content description is set to the string form of the
        // item's type.
        if (Defaults.IS_TEST_ENVIROMENT) {
            holder.itemView.setContentDescription(item.type.toString())
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * When the item or its type is null, this falls back to the ordinal of TopupType._UNKNOWN.
     * onCreateViewHolder then sends that ordinal to EmptyViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return (item?.type ?: TopupType._UNKNOWN)?.ordinal!!
    }
}
