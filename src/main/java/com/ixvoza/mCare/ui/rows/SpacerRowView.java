/*
 * Blank View used as a spacer row. On bind, its SpacerViewHolder sets the view's height, side
 * margins and visibility from a SpacerRow, using the list's default margins where the row's value
 * is -1. The rowFrom... methods adopt the given layout params, remember their height, and build a
 * SpacerRow from that height and the current visibility.
 */
package com.ixvoza.mCare.ui.rows;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class SpacerRowView extends View implements RowView<SpacerRow> {
    /**
     * Last height taken from layout params in rowFrom...; onBind uses the row's height instead.
     */
    protected int height;

    public class SpacerViewHolder extends RowViewHolder<SpacerRow> {
        @Override
        public boolean hasFixedSize() {
            return true;
        }

        @Override
        public void onRefresh(@NonNull RecyclerScrollView listView, @NonNull SpacerRow row) {
        }

        public SpacerViewHolder() {
            super(SpacerRowView.this);
        }

        @Override
        public void onBind(@NonNull RecyclerScrollView listView, @NonNull SpacerRow row) {
            if (listView.getDefaultRowBackgroundColor() != 0) {
                this.itemView.setBackgroundColor(listView.getDefaultRowBackgroundColor());
            }
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams();
            // Only an exact -1 selects the list default; every other value, other negatives
            // included, is applied directly.
            if (row.getTopMargin() == -1) {
                margins.leftMargin = listView.getDefaultRowMarginLeft();
            } else {
                margins.leftMargin = row.getTopMargin();
            }
            if (row.getBottomMargin() == -1) {
                margins.rightMargin = listView.getDefaultRowMarginRight();
            } else {
                margins.rightMargin = row.getBottomMargin();
            }
            // Height is written to the params directly; e.g. a row height of 24 makes this item 24
            // pixels tall.
            margins.height = row.getHeight();
            // The row's span is applied as a visibility value, and only when it differs from the
            // current one.
            if (this.itemView.getVisibility() != row.getSpan()) {
                this.itemView.setVisibility(row.getSpan());
            }
        }
    }

    @Override
    @NonNull
    public SpacerRow rowFromLayoutParams(@NonNull ViewGroup.LayoutParams layoutParams) {
        // Adopts the params as this view's own before reading them, so the view matches the row it
        // returns.
        setLayoutParams(layoutParams);
        this.height = layoutParams.height;
        return new SpacerRow(layoutParams.height, getVisibility());
    }

    @Override
    @NonNull
    public SpacerRow rowFromParams(@NonNull RecyclerScrollView.RowLayoutParams params) {
        setLayoutParams(params);
        this.height = params.height;
        // Unlike rowFromLayoutParams, this carries the params' left and right margins into the
        // row.
        return new SpacerRow(params.height, getVisibility(), params.leftMargin, params.rightMargin);
    }

    @Override
    public RowViewHolder<SpacerRow> getViewHolder() {
        return new SpacerViewHolder();
    }

    public SpacerRowView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SpacerRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    @TargetApi(11)
    public SpacerRowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public SpacerRowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No styled attributes are read; sizing comes only from layout params or the bound row.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    }
}
