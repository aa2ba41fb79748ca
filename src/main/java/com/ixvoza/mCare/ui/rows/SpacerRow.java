/*
 * A list row that only adds blank space. It stores a height, a span and top and bottom margins for
 * its view. createViewHolder builds a fresh SpacerRowView on every call and returns that view's
 * inner holder. The row reports the SPACER ordinal as its type.
 */
package com.ixvoza.mCare.ui.rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Basic row that adds white space to the list view
 *
 */
public class SpacerRow extends Row {

    /**
     * Height, span and margins are fixed at construction and only read back through the getters.
     */
    protected int height;
    protected int span;
    protected int topMargin;
    protected int bottomMargin;

    /**
     * Defaults the span to 4 and both margins to -1.
     */
    public SpacerRow(int height)
    {
        this.height = height;
        this.span = 4;
        this.topMargin = -1;
        this.bottomMargin = -1;
    }

    /**
     * Keeps the -1 margins of the single-argument form but takes the span as given.
     */
    public SpacerRow(int height, int span)
    {
        this.height = height;
        this.span = span;
        this.topMargin = -1;
        this.bottomMargin = -1;
    }

    public SpacerRow(int height, int span, int topMargin, int bottomMargin)
    {
        this.height = height;
        this.span = span;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public RowViewHolder createViewHolder(ViewGroup parent, LayoutInflater layoutInflater) {
        // A new view per call, so each holder owns its own spacer view.
        SpacerRowView spacerView = new SpacerRowView(parent.getContext());
        return spacerView.new SpacerViewHolder();
    }

    @Override
    public int getRowType() {
        // All spacer rows share this one type value, so any recycled holder of that type can be
        // reused.
        return RowType.SPACER.ordinal();
    }

    public int getTopMargin()
    {
        return topMargin;
    }

    public int getBottomMargin()
    {
        return bottomMargin;
    }

    public int getHeight()
    {
        return height;
    }

    public int getSpan()
    {
        return span;
    }
}
