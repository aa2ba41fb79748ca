/*
 * Adds a fixed gap above every row except the first and a fixed left inset to every row, with no
 * bottom or right offset.
 */
package com.lorrania.purchase.ui.changeplan.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val topSpacing: Int = 0, private val leftSpacing: Int = 0) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // For example, with topSpacing 24 the first row gets 0 and each later row gets 24.
        outRect.top =
            if (parent.getChildAdapterPosition(view) == 0) 0 else this.topSpacing
        outRect.bottom = 0
        outRect.left = this.leftSpacing
        outRect.right = 0

    }

}
