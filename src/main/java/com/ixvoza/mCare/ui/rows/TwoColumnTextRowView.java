/*
 * Provides a horizontal row view with a left and a right text, used as the row entry view of a
 * RecyclerScrollView. All four constructors run initializeRow, which inflates the child layout,
 * looks up both text views and picks the left text from styled attributes. The inner view holder
 * wraps this same view as its itemView, so bindEntry writes an entry's texts and the owner's row
 * defaults straight onto it. getRowEntry does the reverse, copying the currently shown texts into
 * a new entry.
 */
package com.ixvoza.mCare.ui.rows;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableResources;
import com.ixvoza.mCare.util.StringUtils;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class TwoColumnTextRowView extends LinearLayout implements RowEntryView<TwoColumnTextRowEntry>
{
    /**
     * Every holder wraps the enclosing view itself, so binding one holder changes this view's own
     * text views and padding.
     */
    public class TwoColumnTextViewHolder extends RowView<TwoColumnTextRowEntry>
    {
        public TwoColumnTextViewHolder()
        {
            super(TwoColumnTextRowView.this);
        }

        @Override
        public boolean isViewHolderHeightVariable()
        {
            return true;
        }

        @Override
        public void bindEntry( RecyclerScrollView owner, TwoColumnTextRowEntry entry )
        {
            // A zero colour counts as "no default", so the current background, including one set
            // by an earlier bind, is left unchanged.
            if( owner.getDefaultRowBackgroundColor() != 0 )
            {
                itemView.setBackgroundColor( owner.getDefaultRowBackgroundColor() );
            }
            final int leftInsets, rightInsets;

            // Margins are added into the padding because only this view's padding is set, e.g.
            // padding 16 plus margin 8 gives a 24 px left inset. Vertical insets use padding only.
            leftInsets = owner.getDefaultRowPaddingLeft() + owner.getDefaultRowMarginLeft();
            rightInsets = owner.getDefaultRowPaddingRight() + owner.getDefaultRowMarginRight();

            TwoColumnTextRowView.this.setPadding( leftInsets, owner.getDefaultRowPaddingTop(),
                                          rightInsets, owner.getDefaultRowPaddingBottom() );
            mLeftTextView.setText( entry.getLeftText() );
            mRightTextView.setText( entry.getRightText() );

        }

        @Override
        public void recycleEntry( RecyclerScrollView owner, TwoColumnTextRowEntry entry )
        {
            // Nothing to do
        }
    }

    protected MCareTextView mLeftTextView;
    protected MCareTextView mRightTextView;

    public TwoColumnTextRowView( final Context context )
    {
        super( context );
        initializeRow( context, null, 0, 0 );
    }

    public TwoColumnTextRowView( final Context context, final AttributeSet attrs )
    {
        super( context, attrs );
        initializeRow( context, attrs, 0, 0 );
    }

    @TargetApi( 11 )
    public TwoColumnTextRowView(final Context context, final AttributeSet attrs, final int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        initializeRow( context, attrs, defStyleAttr, 0 );
    }

    @TargetApi( 21 )
    public TwoColumnTextRowView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes )
    {
        super( context, attrs, defStyleAttr, defStyleRes );
        initializeRow( context, attrs, defStyleAttr, defStyleRes );
    }

    private void initializeRow( final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes )
    {
        // Attaching to this view puts the inflated children inside it, which the findViewById
        // lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_row_two_column_text, this, true);

        setOrientation(HORIZONTAL);

        mLeftTextView = (MCareTextView) findViewById(R.id.view_row_two_column_text_left);
        mRightTextView = (MCareTextView) findViewById(R.id.view_row_two_column_text_right);

        // With no attributes and no default style there is nothing to read, so the texts keep the
        // values from the inflated layout.
        if( attrs != null || ( defStyleAttr > 0 ) || ( defStyleRes > 0 ) )
        {
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.Styleable.TwoColumnTextRowView, defStyleAttr, defStyleRes);

            // The indices must match the attribute order of the TwoColumnTextRowView styleable
            // array.
            final String leftTextId = a.getString(0);
            final String leftText = a.getString(1);
            final String leftPreviewText = a.getString(2);
            final String rightText = a.getString(3);

            // The preview text is only used in edit mode
            String leftTextToSet = leftPreviewText;

            // The preview text survives only in edit mode, and only if it is non-empty.
            if( !isInEditMode() || StringUtils.isEmpty( leftTextToSet ) )
            {
                leftTextToSet = null;
            }

            if( isInEditMode() && leftTextToSet == null && !StringUtils.isEmpty(leftText))
            {
                leftTextToSet = leftText;
            }

            // Outside edit mode, the text looked up by id comes first. If the lookup returns null,
            // the cascade falls through to leftText and then to the id string itself.
            if( leftTextToSet == null && !isInEditMode() && !StringUtils.isEmpty(leftTextId))
            {
                leftTextToSet = ActiveHomeHolder.getInstance().getTextById(leftTextId);
            }

            if( leftTextToSet == null && !StringUtils.isEmpty(leftText))
            {
                leftTextToSet = leftText;
            }

            if( leftTextToSet == null && !StringUtils.isEmpty(leftTextId))
            {
                leftTextToSet = leftTextId;
            }

            // At runtime the right text comes only from bindEntry or setRightText.
            if( isInEditMode() )
            {
                mRightTextView.setText(rightText);
            }
            mLeftTextView.setText(leftTextToSet);
            // The TypedArray must not be read after recycling.
            a.recycle();
        }

        // These run even when no attributes were read, so every instance fills the width and wraps
        // its content height.
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


    @Override
    public TwoColumnTextRowEntry getRowEntry( RecyclerScrollView.RowLayoutParams params )
    {
        // The params are ignored; the entry is a snapshot of whatever text is shown now.
        return new TwoColumnTextRowEntry( mLeftTextView.getText(), mRightTextView.getText() );
    }

    @Override
    public TwoColumnTextRowEntry getRowEntry( ViewGroup.LayoutParams params )
    {
        return new TwoColumnTextRowEntry( mLeftTextView.getText(), mRightTextView.getText() );
    }

    @Override
    public RowView<TwoColumnTextRowEntry> getViewHolder()
    {
        // A new holder is made on each call, but every one of them binds into this same view.
        return new TwoColumnTextRowView.TwoColumnTextViewHolder();
    }

    public void setLeftText(CharSequence text)
    {
        mLeftTextView.setText(text);
    }

    public void setRightText( CharSequence text )
    {
        mRightTextView.setText(text);
    }
}
