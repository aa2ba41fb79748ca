/*
 * Custom View that draws one horizontal line for a DividerRow. On bind, its holder resolves the
 * row's margins and paddings against the list defaults, stores the row color and invalidates;
 * onDraw then strokes the line across the padded width. The row's height is pinned to strokeWidth
 * in both measureHeight and the bound layout params.
 */
package com.ixvoza.mCare.ui.rows;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableAttrIds;

public class DividerRowView extends View implements RowView<DividerRow> {
    /**
     * Color onDraw uses; set from the style in init, then replaced by each bound row's color.
     */
    protected int color;
    protected Paint paint;
    /**
     * Line thickness in pixels; also the row height reported by measureHeight and set in onBind.
     */
    protected int strokeWidth;

    public class DividerViewHolder extends RowViewHolder<DividerRow> {
        @Override
        public boolean hasFixedSize() {
            return true;
        }

        @Override
        public void onRefresh(@NonNull RecyclerScrollView listView, @NonNull DividerRow row) {
        }

        public DividerViewHolder() {
            super(DividerRowView.this);
        }

        @Override
        public int measureHeight(int availableWidth, int availableHeight) {
            return DividerRowView.this.strokeWidth;
        }

        @Override
        public void onBind(@NonNull RecyclerScrollView listView, @NonNull DividerRow row) {
            int paddingLeft = row.getPaddingLeft();
            int paddingRight = row.getPaddingRight();
            int marginLeft = row.getMarginLeft();
            int marginRight = row.getMarginRight();
            // Assumes the item view's layout params are MarginLayoutParams; any other type throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams();
            // Negative row values take the list default; e.g. new DividerRow(color) has -1 for all
            // four, so all four come from listView.
            int paddingLeft2 = row.getPaddingLeft() < 0 ? listView.getDefaultRowPaddingLeft() : paddingLeft;
            int paddingRight2 = row.getPaddingRight() < 0 ? listView.getDefaultRowPaddingRight() : paddingRight;
            int marginLeft2 = row.getMarginLeft() < 0 ? listView.getDefaultRowMarginLeft() : marginLeft;
            int marginRight2 = row.getMarginRight() < 0 ? listView.getDefaultRowMarginRight() : marginRight;
            // A zero default background color leaves the view's existing background untouched.
            if (listView.getDefaultRowBackgroundColor() != 0) {
                this.itemView.setBackgroundColor(listView.getDefaultRowBackgroundColor());
            }
            margins.leftMargin = marginLeft2;
            margins.rightMargin = marginRight2;
            // Height equals strokeWidth, matching measureHeight, so the row is exactly one line
            // thick.
            margins.height = DividerRowView.this.strokeWidth;
            // Only horizontal padding is set; onDraw uses it to inset the line's ends.
            DividerRowView.this.setPadding(paddingLeft2, 0, paddingRight2, 0);
            DividerRowView.this.color = row.getColor();
            DividerRowView.this.invalidate();
        }
    }

    public DividerRowView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public DividerRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    @TargetApi(11)
    public DividerRowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public DividerRowView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        this.color = ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_CC);
        this.strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.draw_stroke_width);
        // Styled attributes are read only when there is a source; otherwise the palette color
        // stays.
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerRowView, defStyleAttr, defStyleRes);
            // Index 0 is read as the color, falling back to the palette default.
            this.color = a.getColor(0, this.color);
            a.recycle();
        }
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setColor(this.color);
        this.paint.setAntiAlias(true);
    }

    @Override
    @NonNull
    public DividerRow rowFromLayoutParams(@NonNull ViewGroup.LayoutParams layoutParams) {
        return new DividerRow(this.paint.getColor(), getPaddingLeft(), getPaddingRight());
    }

    @Override
    @NonNull
    public DividerRow rowFromParams(@NonNull RecyclerScrollView.RowLayoutParams params) {
        // Margins come from the params, paddings from this view; the color is the paint's current
        // color.
        return new DividerRow(this.paint.getColor(), params.leftMargin, params.rightMargin, getPaddingLeft(), getPaddingRight());
    }

    @Override
    public RowViewHolder<DividerRow> getViewHolder() {
        return new DividerViewHolder();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setStrokeWidth((float) this.strokeWidth);
        this.paint.setColor(this.color);
        // Example: width 300, paddings 16 and 16, stroke 2 draws from x=16 to x=284 at y=1, so the
        // stroke sits inside the view's height.
        canvas.drawLine((float) getPaddingLeft(), (float) (this.strokeWidth / 2), (float) (getWidth() - getPaddingRight()), (float) (this.strokeWidth / 2), this.paint);
    }
}
