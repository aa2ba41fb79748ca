package com.ixvoza.mCare.ui.custom;

import androidx.core.util.Pair;

/**
 * Listener for date range selection.
 */
public interface RangeSelectionListener
{
    /**
     * Called when a date range has been selected.
     *
     * @param range the selected range
     */
    void onRangeSelected(Pair<Long, Long> range);

    /**
     * Called when the selection has been cleared.
     */
    void onSelectionCleared();
}
