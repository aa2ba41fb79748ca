/*
 * Row model holding a text and its gravity; createViewHolder builds a LargeTextView whose holder
 * copies both into its text view.
 */
package com.ixvoza.mCare.ui.rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class LargeTextRow extends Row {
    protected int gravity;
    protected CharSequence text;

    @Override
    public int getRowType() {
        return RowType.LARGE_TEXT.ordinal();
    }

    public CharSequence getText() {
        return this.text;
    }

    public int getGravity() {
        return this.gravity;
    }

    public LargeTextRow(CharSequence text2) {
        // Default gravity for the one-argument constructor; onBind passes it unchanged to
        // setGravity.
        this(text2, 19);
    }

    public LargeTextRow(CharSequence text2, int gravity2) {
        this.text = text2;
        this.gravity = gravity2;
    }

    @Override
    @NonNull
    public RowViewHolder createViewHolder(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        LargeTextView view = new LargeTextView(parent.getContext());
        return view.new LargeTextViewHolder();
    }
}
