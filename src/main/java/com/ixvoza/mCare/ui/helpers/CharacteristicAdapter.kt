/*
 * Shows a list of tariff characteristics in a RecyclerView, one inflated row per item with a text
 * key and an optional icon. The list may be null. The adapter counts and binds rows from the same
 * list, the view holder fills in each row, and the decoration adds vertical spacing between rows.
 */
package com.ixvoza.mCare.ui.helpers

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorvolix.mva.common.extensions.loadImageUrl
import com.ixvoza.mCare.R
import com.ixvoza.mCare.extensions.setTextKey
import com.ixvoza.mCare.model.TariffCharacteristic
import com.ixvoza.mCare.ui.base.MCareTextView

class CharacteristicAdapter(private val characteristics: List<TariffCharacteristic>?) : RecyclerView.Adapter<CharacteristicAdapter.CharacteristicViewHolder>() {

    /**
     * A null list or an out-of-range position leaves the holder unbound, so it keeps whatever it
     * showed before.
     */
    override fun onBindViewHolder(holder: CharacteristicViewHolder, position: Int) {
        characteristics?.let {
            it.getOrNull(position)?.let(holder::bindCharacteristic)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CharacteristicViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_tariff_characteristic_list_item,
                parent,
                false
            )
        )

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = characteristics?.count() ?: 0

    class CharacteristicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCharacteristic(characteristic: TariffCharacteristic) {
            itemView.findViewById<MCareTextView?>(R.id.itemTextView)?.run {
                // textKey must be non-null for every bound item, because the !! throws otherwise.
                setTextKey(characteristic.textKey!!)
            }

            itemView.findViewById<ImageView?>(R.id.itemIconView)?.run {
                // A null, empty or whitespace-only URL hides the icon with GONE, so the row takes
                // no space for it. This branch also resets a recycled row that showed an icon
                // before.
                if (!characteristic.iconUrl.isNullOrBlank()) {
                    loadImageUrl(characteristic.iconUrl!!)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        /**
         * This is read once per decoration. getDimension returns pixels, and toInt truncates them:
         * 16dp at density 2.0 gives 32.
         */
        private val spacing = context.resources.getDimension(R.dimen.view_spacer_16dp).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Only rows after the first get a top gap, so the list starts flush and the spacing
            // only separates rows.
            outRect.top = if (parent.getChildAdapterPosition(view) == 0) 0 else spacing
            outRect.bottom = 0
            outRect.left = 0
            outRect.right = 0
        }
    }

}
