/*
 * FrameLayout row view that inflates a layout with one MCareTextView and shows a LargeTextRow's
 * text in it. When built from XML or a style, init chooses a starting text from three styled
 * attributes. On bind the holder replaces it with the row's text and gravity and applies the
 * list's default margins, padding and background. The rowFrom... methods turn the shown text back
 * into a LargeTextRow with default gravity.
 */
package com.ixvoza.mCare.ui.rows;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;

public class LargeTextView extends FrameLayout implements RowView<LargeTextRow> {
    /**
     * Found once in init; the holder's onBind writes text and gravity into it.
     */
    protected MCareTextView textView;

    public class LargeTextViewHolder extends RowViewHolder<LargeTextRow> {
        @Override
        public boolean hasFixedSize() {
            return true;
        }

        @Override
        public void onRefresh(@NonNull RecyclerScrollView listView, @NonNull LargeTextRow row) {
        }

        public LargeTextViewHolder() {
            super(LargeTextView.this);
        }

        @Override
        public void onBind(@NonNull RecyclerScrollView listView, @NonNull LargeTextRow row) {
            if (listView.getDefaultRowBackgroundColor() != 0) {
                this.itemView.setBackgroundColor(listView.getDefaultRowBackgroundColor());
            }
            // Assumes MarginLayoutParams; only the left and right margins come from the list
            // defaults.
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.itemView.getLayoutParams();
            margins.leftMargin = listView.getDefaultRowMarginLeft();
            margins.rightMargin = listView.getDefaultRowMarginRight();
            // All four paddings come from the list defaults, since the row carries none.
            LargeTextView.this.setPadding(listView.getDefaultRowPaddingLeft(), listView.getDefaultRowPaddingTop(), listView.getDefaultRowPaddingRight(), listView.getDefaultRowPaddingBottom());
            LargeTextView.this.textView.setText(row.getText());
            LargeTextView.this.textView.setGravity(row.getGravity());
        }
    }

    /**
     * Each constructor ends in init, which inflates the layout into this frame.
     */
    public LargeTextView(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public LargeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    @TargetApi(11)
    public LargeTextView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public LargeTextView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_row_large_text, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        this.textView = (MCareTextView) findViewById(R.id.view_row_large_text_view);
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            // Index 0 is read as the plain text, 1 as the localization key and 2 as the default
            // text.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrIds.attrSetH, defStyleAttr, defStyleRes);
            String defaultText = a.getString(2);
            String textKey = a.getString(1);
            String text = a.getString(0);
            // The plain text attribute only applies in the layout editor
            if (!isInEditMode() || StringUtils.isNullOrEmpty(text)) {
                text = null;
            }
            // In the editor, an empty plain text falls back to the default text.
            if (isInEditMode() && text == null && !StringUtils.isNullOrEmpty(defaultText)) {
                text = defaultText;
            }
            // At runtime the key is resolved through Session and takes precedence over the default
            // text.
            if (text == null && !isInEditMode() && !StringUtils.isNullOrEmpty(textKey)) {
                text = Session.getInstance().getStringOrKey(textKey);
            }
            // Makes defaultText the chosen text when one was found, or null when no default was
            // given.
            if (text != null || StringUtils.isNullOrEmpty(defaultText)) {
                defaultText = text;
            }
            // Last fallback is the raw key: in the editor with only key abc set, the view shows
            // abc; at runtime with key and default both empty, it gets null.
            String resolvedText = defaultText != null || StringUtils.isNullOrEmpty(textKey) ? defaultText : textKey;
            this.textView.setText(resolvedText);
            a.recycle();
        }
    }

    @Override
    @NonNull
    public LargeTextRow rowFromLayoutParams(@NonNull ViewGroup.LayoutParams layoutParams) {
        // Rebuilds a row from the shown text with the default gravity; the layout params are not
        // consulted.
        return new LargeTextRow(this.textView.getText().toString());
    }

    @Override
    @NonNull
    public LargeTextRow rowFromParams(@NonNull RecyclerScrollView.RowLayoutParams params) {
        return new LargeTextRow(this.textView.getText().toString());
    }

    @Override
    public RowViewHolder<LargeTextRow> getViewHolder() {
        return new LargeTextViewHolder();
    }
}
