package com.ixvoza.mCare.ui.rows;

import android.view.ViewGroup;

/**
 * Row-view contract: build a row of type R from layout params, and supply its holder.
 */
interface RowView<R extends Row> {
    R rowFromLayoutParams(ViewGroup.LayoutParams layoutParams);

    R rowFromParams(RecyclerScrollView.RowLayoutParams rowLayoutParams);

    RowViewHolder<R> getViewHolder();
}
