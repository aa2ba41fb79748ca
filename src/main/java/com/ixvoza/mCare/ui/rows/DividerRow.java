/*
 * Row model for a divider line that holds a color plus optional left/right margins and paddings;
 * createViewHolder builds a DividerRowView whose holder applies them on bind. Any negative value,
 * -1 by convention, means the list's default is used instead.
 */
package com.ixvoza.mCare.ui.rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;

public class DividerRow extends Row {
    protected int color;
    protected int marginLeft;
    protected int marginRight;
    protected int paddingLeft;
    protected int paddingRight;

    @Override
    public int getRowType() {
        return RowType.DIVIDER.ordinal();
    }

    public int getColor() {
        return this.color;
    }

    public int getMarginLeft() {
        return this.marginLeft;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    public int getMarginRight() {
        return this.marginRight;
    }

    public int getPaddingRight() {
        return this.paddingRight;
    }

    /**
     * The default color is read from the application instance, so the application object must
     * exist before this constructor runs.
     */
    public DividerRow() {
        this(ContextCompat.getColor(MCareApplication.getInstance(), R.color.PALETTE_Vodafone_Neutral_EB));
    }

    public DividerRow(int color2) {
        // -1 for every margin and padding lets DividerViewHolder.onBind substitute the
        // RecyclerScrollView defaults.
        this(color2, -1, -1, -1, -1);
    }

    public DividerRow(int color2, @IntRange(from = -1) int marginLeft2, @IntRange(from = -1) int marginRight2) {
        this(color2, marginLeft2, marginRight2, -1, -1);
    }

    public DividerRow(int color2, @IntRange(from = -1) int marginLeft2, @IntRange(from = -1) int marginRight2, @IntRange(from = -1) int paddingLeft2, @IntRange(from = -1) int paddingRight2) {
        this.color = color2;
        this.marginLeft = marginLeft2;
        this.marginRight = marginRight2;
        this.paddingLeft = paddingLeft2;
        this.paddingRight = paddingRight2;
    }

    @Override
    @NonNull
    public RowViewHolder createViewHolder(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        DividerRowView view = new DividerRowView(parent.getContext());
        // The holder is an inner class of the new view, so binding writes into that view's fields.
        return view.new DividerViewHolder();
    }
}
