/*
 * A date picker over DayTimestamps entries, with one row per entry showing its dateToString text.
 * The constructor binds the list and centers it right away through setupItems.
 */
package com.ixvoza.mCare.ui.custom.picker;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.model.DayTimestamps;

import java.util.List;

public class DatePicker extends BasePicker<DayTimestamps> {
    public DatePicker(RecyclerView recycler, List<DayTimestamps> dates, PickerStateListener stateListener) {
        setupItems(recycler, dates, stateListener);
    }

    @Override
    protected String toDisplayText(DayTimestamps timestamp) {
        return timestamp.dateToString();
    }
}
