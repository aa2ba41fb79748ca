package com.ixvoza.mCare.ui.custom.picker;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one or more pickers, each identified by a string key used in all the maps below.
 * onItemsReady fires only after a selection pass in which every picker is idle and has a position.
 */
public abstract class PickerController {

    private Map<String, RecyclerView> recyclerViews = new HashMap<>();
    private Map<String, Pair<Integer, String>> selectedItems = new HashMap<>();
    private Map<String, Boolean> scrollingStateMap = new HashMap<>();
    private Map<String, PickerAdapter> adapterMap = new HashMap<>();
    /**
     * Used without a null check on every scroll start; set it before any picker can scroll.
     */
    protected PickerStateListener stateListener;

    protected abstract void onItemsReady();
    protected abstract void attachLayoutManager(RecyclerView recyclerView);

    public interface PickerStateListener {
        enum PickerState {
            UPDATING,
            SET
        }

        void onStateChanged(PickerState state);
    }

    /**
     * @return true if all recycler views are in idle state (none of them is scrolling)
     **/

    private boolean readyToTrigger() {
        // With no pickers registered, this returns true.
        for (boolean isScrolling : scrollingStateMap.values()) {
            if (isScrolling) {
                return false;
            }
        }
        return true;
    }

    private void setupAdapter(String key, RecyclerView recyclerView, List<Pair<Integer, String>> items, boolean circular) {
        PickerAdapter adapter = new PickerAdapter(circular);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        putAdapter(key, adapter);

    }

    /**
     * Returns the adapter position of the laid-out child closest to the center, or -1 for a null
     * view or when no child is nearer than the view height.
     */
    private int findCenteredPosition(RecyclerView rv) {
        if (rv == null) {
            return -1;
        }
        int position = -1;
        int centerY = getCenterY(rv);
        RecyclerView.LayoutManager lm = rv.getLayoutManager();

        int minDistance = rv.getHeight();
        for (int i = 0; i < rv.getChildCount(); i++)
        {
            View itemView = rv.getChildAt(i);
            int offsetY = lm.getDecoratedTop(itemView) + ((lm.getDecoratedBottom(itemView) - lm.getDecoratedTop(itemView)) / 2);
            int distance = Math.abs(offsetY - centerY);
            if (distance < minDistance)
            {
                minDistance = distance;
                position = rv.getChildLayoutPosition(itemView);
            }
        }
        return position;
    }

    /**
     * @return Y position of the center of the recycler view
     */

    private int getCenterY(RecyclerView rv) {
        // Midpoint of the view in its own coordinates, matching the children's positions. For
        // example, height 400 gives 200.
        return rv.getHeight() / 2;
    }

    /**
     * Mark if the provided recycler view is scrolling where idle is represented by a false value
     */
    private void setScrolling(String pickerId, boolean scrolling) {
        // Only keys registered by bindPicker are updated, so an unknown key can never block
        // readyToTrigger.
        if (scrollingStateMap.containsKey(pickerId)) {
            scrollingStateMap.put(pickerId, scrolling);
        }
    }

    private void handleScrollState(String pickerId, RecyclerView recyclerView, int newState) {
        // The picker is marked idle before selecting, so readyToTrigger already sees it as
        // settled. Dragging and settling both report UPDATING, once per state change.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            setScrolling(pickerId, false);
            selectCenteredItem(pickerId, recyclerView);
        } else {
            setScrolling(pickerId, true);
            stateListener.onStateChanged(PickerStateListener.PickerState.UPDATING);
        }
    }

    /**
     * called at initialization to provide immediate access (before saving the selections)
     */

    private void putAdapter(String key, PickerAdapter adapter) {
        adapterMap.put(key, adapter);
    }

    /**
     * Save the provided item in the internal map as selected
     */
    private void putSelected(String pickerId, Pair<Integer, String> selectedItem) {
        selectedItems.put(pickerId, selectedItem);
    }


    private void selectCenteredItem(String rvKey, RecyclerView recyclerView) {
        int selectedPosition = findCenteredPosition(recyclerView);
        applySelections(Arrays.asList(new Pair<>(rvKey, selectedPosition)));
    }

    /**
     * Valid positions are stored even when another picker is still scrolling. Any -1 position
     * stops onItemsReady for this pass.
     */
    private void applySelections(List<Pair<String, Integer>> selectedPositions) {
        boolean allPositionsSelected = true;
        for (Pair<String, Integer> position : selectedPositions) {
            if (position.second != -1) {
                putSelected(position.first, findAdapter(position.first).getItem(position.second));
            } else {
                allPositionsSelected = false;
            }
        }
        if (readyToTrigger() && allPositionsSelected) {
            // if logic indicates all picker values are selected from this flow, then trigger the listener
            onItemsReady();
        }
    }

    /**
     * Setup the picker, mainly attaching scroll listener up on {@link RecyclerView} that's provided.
     *
     * @param pickerKey The picker primary key which is used in all {@link HashMap} containers
     * @param pickerView The actual {@link RecyclerView} which is recycled in the picker logic
     * @param items The items to be shown on top of the picker
     */
    protected void bindPicker(String pickerKey, RecyclerView pickerView, List<Pair<Integer, String>> items, boolean circular) {
        // attach the layout manager
        attachLayoutManager(pickerView);
        // The listener captures pickerKey, so scroll events update this picker's own entries.
        pickerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleScrollState(pickerKey, recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        DimensionUtils.dpToPx(30.0f);

        // Registering the key as idle lets setScrolling track it and readyToTrigger include it.
        scrollingStateMap.put(pickerKey, false);
        putRecyclerView(pickerKey, pickerView);
        // The adapter is attached last, after the layout manager and scroll listener are in place.
        setupAdapter(pickerKey, pickerView, items, circular);
    }

    /**
     * @return The {@link PickerAdapter} instance that's currently used for the specified picker
     */
    protected PickerAdapter findAdapter(String adapterKey) {
        // Returns null for keys never passed to bindPicker.
        if (adapterMap.containsKey(adapterKey)) {
            return adapterMap.get(adapterKey);
        } else {
            return null;
        }
    }

    /**
     * The stored pair's first value is the item's list index, not its adapter position, so it
     * stays meaningful in circular mode.
     */
    protected int getSavedPosition(String pickerId, int defaultValue) {
        if (selectedItems.containsKey(pickerId)) {
            Pair<Integer, String> selectedItem = selectedItems.get(pickerId);
            return selectedItem.first;
        } else {
            return defaultValue;
        }
    }

    protected Pair<Integer, String> getSavedItem(String pickerId, Pair<Integer, String> defaultValue) {
        if (selectedItems.containsKey(pickerId)) {
            return selectedItems.get(pickerId);
        } else {
            return defaultValue;
        }
    }

    /**
     * @param pickerKey Unique key for a picker
     * @return The internal view (as {@link RecyclerView}) used to display items
     */
    protected RecyclerView findRecyclerView(String pickerKey) {
        if (recyclerViews.containsKey(pickerKey)) {
            return recyclerViews.get(pickerKey);
        } else {
            return null;
        }
    }

    /**
     * Center all pickers at their initialization to make them ready for scrolling
     */
    protected void centerAll() {
        List<Pair<String, Integer>> selectedPositions = new ArrayList<>();

        // Iterates over a copy of the keys.
        List<String> pickerKeys = new ArrayList<>(recyclerViews.keySet());
        for (String pickerKey : pickerKeys) {
            RecyclerView recyclerView = findRecyclerView(pickerKey);
            if (recyclerView != null) {
                RecyclerView.Adapter<?> baseAdapter = recyclerView.getAdapter();
                if (baseAdapter instanceof PickerAdapter) {
                    int centeredPosition = ((PickerAdapter)baseAdapter).getMiddlePosition();
                    // Jumps straight to the middle position and records it as selected, without
                    // waiting for a scroll to go idle.
                    recyclerView.scrollToPosition(centeredPosition);
                    selectedPositions.add(new Pair<>(pickerKey, centeredPosition));
                }
            }
        }
        // This can call onItemsReady, and through it the state listener, while the picker is still
        // being set up.
        applySelections(selectedPositions);
    }

    protected void putRecyclerView(String pickerKey, RecyclerView recyclerView) {
        recyclerViews.put(pickerKey, recyclerView);
    }
}
