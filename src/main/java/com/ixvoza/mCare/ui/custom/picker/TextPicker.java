/*
 * A picker over TextValuePair entries, with each row showing getText(). The constructor binds the
 * list and centers it right away through setupItems.
 */
package com.ixvoza.mCare.ui.custom.picker;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.model.TextValuePair;

import java.util.List;

public class TextPicker extends BasePicker<TextValuePair> {
    public TextPicker(RecyclerView recycler, List<TextValuePair> pairs, PickerStateListener stateListener) {
        setupItems(recycler, pairs, stateListener);
    }

    @Override
    protected String toDisplayText(TextValuePair item) {
        return item.getText();
    }
}
