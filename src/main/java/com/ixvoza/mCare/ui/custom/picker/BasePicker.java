/*
 * Turns a typed list into one picker stored under the key "Item". Each element becomes a pair of
 * its list index and its display text, which PickerController binds to the RecyclerView with a
 * non-circular adapter, this class's layout manager and a snap helper. After setup and after each
 * scroll that comes to rest, the controller stores the centered pair and calls onItemsReady here.
 * A stored pair with non-empty text then reports SET to the listener.
 */
package com.ixvoza.mCare.ui.custom.picker;

import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePicker<T> extends PickerController {

    /**
     * @param item represents a picker item (Pair<Integer, String>) that stores a <position, displayText>
     * @return true if this item is valid data (not empty/null)
     */
    private boolean isValidItem(Pair<Integer, String> item) {
        return item != null && !TextUtils.isEmpty(item.second);
    }

    @Override
    protected void attachLayoutManager(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new MCareFinitePickerLayoutManager(recyclerView.getContext()));

        // Snapping lets every fling settle with one row at the center, which the controller reads
        // as the selection once scrolling goes idle.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onItemsReady() {
        // With an empty list, centerAll stores a null pair, so isValidItem fails and no SET is
        // sent.
        Pair<Integer, String> savedItem = getSavedItem("Item", null);
        if (isValidItem(savedItem)) {
            stateListener.onStateChanged(PickerStateListener.PickerState.SET);
        }
    }

    public PickerAdapter getAdapter() {
        return super.findAdapter("Item");
    }

    /**
     * The pair's first value is the element's index in the source list, so this maps straight back
     * into the list that was given; 0 is returned before any selection is stored.
     */
    public int getSelectedPosition() {
        return getSavedPosition("Item", 0);
    }

    @SuppressWarnings("SameParameterValue")
    protected void setupItems(RecyclerView picker, List<T> items, PickerStateListener stateListener) {
        // This must be set before bindPicker and centerAll run, because centerAll can reach
        // onItemsReady, which calls the listener.
        this.stateListener = stateListener;

        List<Pair<Integer, String>> transformedItems = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                transformedItems.add(new Pair<>(i, toDisplayText(items.get(i))));
            }
        }

        bindPicker("Item", picker, transformedItems, false);
        centerAll();
    }

    protected abstract String toDisplayText(T item);

    public void updateItems(List<T> items) {
        List<Pair<Integer, String>> transformedItems = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                transformedItems.add(new Pair<>(i, toDisplayText(items.get(i))));
            }
        }
        // Only the adapter's rows change here; the stored selection and the scroll position stay
        // as they were.
        getAdapter().setItems(transformedItems);
    }
}
