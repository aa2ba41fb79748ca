/*
 * Adds horizontal gaps to RecyclerView children: edgeSpacing before the first item and after the
 * last, innerSpacing after every other item, and no vertical offset.
 */
package com.ixvoza.mCare.ui.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val edgeSpacing: Int,
    private val innerSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = edgeSpacing
        }

        outRect.top = 0

        // Without an adapter the target is -2, which no position equals, so every child gets
        // innerSpacing.
        if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: -1) - 1) {
            outRect.right = edgeSpacing
        } else {
            outRect.right = innerSpacing
        }

        outRect.bottom = 0

    }

}
