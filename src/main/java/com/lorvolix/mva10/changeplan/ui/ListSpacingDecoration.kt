/*
 * Sets list item offsets: every item gets leftSpacing on its left, and every item except the first
 * gets topSpacing above it, so the first item sits flush.
 */
package com.lorvolix.mva10.changeplan.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView.ItemDecoration to add offsets while items are displayed in a LinearLayoutManager list
 */
class ListSpacingDecoration(private val topSpacing: Int = 0, private val leftSpacing: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = 0
        // Only adapter position 0 skips the gap; with topSpacing 8, each later item sits 8 px
        // below the one before.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) 0 else topSpacing
        outRect.left = leftSpacing
        outRect.right = 0
    }
}
