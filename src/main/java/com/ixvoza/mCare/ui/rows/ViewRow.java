/*
 * Wraps an existing View as a list row. Every createViewHolder call returns the same cached holder
 * around that one view, and the holder's constructor applies the row's layout params to it. The
 * bind and refresh hooks do nothing, because the view is supplied ready-made. The view type comes
 * from the row's size id offset by RecyclerScrollView.ROW_TYPE_COUNT.
 */
package com.ixvoza.mCare.ui.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * {@link android.view.View} implementation of the {@link Row} class
 */
public class ViewRow extends Row {

    /**
     * Holder around the caller's view. It reports a fixed size and leaves binding to the view
     * itself.
     */
    protected class ViewRowHolder extends RowViewHolder<ViewRow> {

        public ViewRowHolder(View itemView) {
            super(itemView);
            // These params replace any the view had. If they are RecyclerView.LayoutParams, bind
            // keeps them; otherwise bind swaps in match-parent/wrap-content.
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onBind(RecyclerScrollView scrollView, ViewRow row) {

        }

        @Override
        public boolean hasFixedSize() {
            return true;
        }

        @Override
        public void onRefresh(RecyclerScrollView scrollView, ViewRow row) {

        }

        @Override
        public int measureHeight(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;

            // A GONE view is not measured and reports height 0, so hidden rows take up no space.
            if (itemView.getVisibility()!= View.GONE) {
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                height = itemView.getMeasuredHeight();
            }
            return height;
        }

    }

    protected View view;
    protected ViewGroup.LayoutParams layoutParams;
    /**
     * Created once on first request, so the one view is never attached to two holders.
     */
    protected ViewRowHolder cachedHolder;

    public ViewRow(@NonNull View view, @NonNull ViewGroup.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    @Override
    public RowViewHolder createViewHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        if (cachedHolder==null)
            cachedHolder = new ViewRowHolder(view);
        return cachedHolder;
    }

    @Override
    public int getRowType() {
        return getViewType();
    }

    @Override
    public int getViewType() {
        // Adds the row's size id to ROW_TYPE_COUNT and casts the sum to int, which truncates any
        // fraction or high bits.
        return (int)(RecyclerScrollView.ROW_TYPE_COUNT + getSize().id);
    }

    public View getView() {
        return view;
    }
}
