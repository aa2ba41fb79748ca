/*
 * A vertical linear layout that recomputes each visible row's scale and text color after every
 * layout pass and every vertical scroll step. Rows shrink with their distance from the view's
 * vertical center, and a row is shown in the darker focus color only while its scale is above a
 * threshold that subclasses can override.
 */
package com.ixvoza.mCare.ui.custom.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.R;

public class MCarePickerLayoutManager extends LinearLayoutManager {

    public MCarePickerLayoutManager(Context context) {
        super(context);
    }

    public MCarePickerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Rescaling here covers rows placed without any scroll, such as the first layout or the
        // layout after scrollToPosition.
        updateItemScale();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == VERTICAL) {
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            updateItemScale();
            return scrolled;
        } else {
            // In horizontal orientation no vertical scroll happens and the rows are not rescaled.
            return 0;
        }
    }

    private void updateItemScale() {
        float viewCenter = getHeight() / 2f;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            float childCenter = (getDecoratedTop(view) + getDecoratedBottom(view)) / 2f;
            // The scale is 1 minus 0.4 times the square root of distance over height. With a
            // height of 400, a centered row gets 1.0 and a row 100px away gets 1 - 0.4*0.5 = 0.8.
            float scale = (float) (1 - Math.sqrt(Math.abs(viewCenter - childCenter) / getHeight()) * 0.4f);
            TextView textView = view.findViewById(R.id.tv_value);
            // A row without a tv_value view is still scaled, but its color stays unchanged.
            if (textView != null) {
                // The default threshold of 0.85 means a distance under about 14% of the height;
                // with a height of 400, rows within 56px get black and the others the lighter
                // neutral color.
                int colorResId = scale > getFocusThreshold() ? R.color.PALETTE_Vodafone_Neutral_Black : R.color.PALETTE_Vodafone_Neutral_99;
                textView.setTextColor(ContextCompat.getColor(view.getContext(), colorResId));
            }

            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    protected float getFocusThreshold() {
        return 0.85f;
    }
}
