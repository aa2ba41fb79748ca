/*
 * Turns an inflated layout root into the binding class for one of five layouts, and answers the
 * reverse lookups the data-binding runtime asks for. getDataBinder converts a layout resource id
 * into a local index 1 to 5 through INTERNAL_LAYOUT_ID_LOOKUP, checks that the root view carries
 * the matching "layout/<name>_0" tag, and then constructs the binding. getLayoutId maps that same
 * tag string back to the layout id through LayoutIdLookup, and convertBrIdToString names variable
 * ids through BrNameLookup. The id map, the tag map and the switch cases must stay in step when a
 * layout is added or renamed.
 */
package com.lorvolix.mva10.foundation;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.foundation.databinding.ActivityMva10NavigationBinding;
import com.lorvolix.mva10.foundation.databinding.ConfirmationQuickActionBindingImpl;
import com.lorvolix.mva10.foundation.databinding.Mva10LayoutBindingImpl;
import com.lorvolix.mva10.foundation.databinding.ResultFullOverlayBindingImpl;
import com.lorvolix.mva10.foundation.databinding.SpinnerOverlayBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    // Maps layout resource ids to the local index used in getDataBinder.
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;
    
    static {
        // Capacity 5 matches the five entries put below; the local indices start at 1 because 0 is
        // what a lookup returns for an absent key.
        INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.activityMva10Navigation, 1);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.layoutConfirmationQuickAction, 2);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.layoutResultFullOverlay, 3);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.layoutScrollableMva10, 4);
        DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.layoutSpinnerOverlay, 5);
    }
    
    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.lorrania.foundation.DataBinderMapperImpl());
        return result;
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent component, final View view, final int layoutId) {
        // SparseIntArray.get yields 0 for a layout id that is not in the table, which skips the
        // block and returns null; layoutSpinnerOverlay, for example, yields 5 and reaches the last
        // case.
        final int localizedLayoutId = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Every known layout requires a tagged root, so an untagged root throws before any tag
            // comparison.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    // Calling equals on the literal gives false rather than an exception when the
                    // tag is some non-String object; any mismatch then throws with the received
                    // tag in the message.
                    if ("layout/activity_mva10_navigation_0".equals(tag)) {
                        return new ActivityMva10NavigationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_mva10_navigation is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/layout_confirmation_quick_action_0".equals(tag)) {
                        return new ConfirmationQuickActionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_confirmation_quick_action is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/layout_result_full_overlay_0".equals(tag)) {
                        return new ResultFullOverlayBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_result_full_overlay is invalid. Received: " + tag);
                }
                case 4: {
                    if ("layout/layout_scrollable_mva10_0".equals(tag)) {
                        return new Mva10LayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_scrollable_mva10 is invalid. Received: " + tag);
                }
                case 5: {
                    if ("layout/layout_spinner_overlay_0".equals(tag)) {
                        return new SpinnerOverlayBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_spinner_overlay is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, since every case
        // above either returns or throws.
        return null;
    }
    
    @Override
    public ViewDataBinding getDataBinder(final DataBindingComponent component, final View[] views, final int layoutId) {
        // This overload throws only when the layout is known and the first view is untagged; in
        // every other case it returns null, including for a null or empty array.
        if (views != null && views.length != 0 && DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    
    @Override
    public int getLayoutId(final String tag) {
        // A null tag maps to 0, the same value an unknown tag gives.
        if (tag == null) {
            return 0;
        }
        final Integer tmpVal = LayoutIdLookup.layoutIdsByTag.get(tag);
        // Unboxing happens only after the null check, so an unknown tag returns 0 instead of
        // throwing.
        return (tmpVal == null) ? 0 : ((int)tmpVal);
    }
    
    @Override
    public String convertBrIdToString(final int id) {
        // SparseArray.get returns null for an id with no entry, so only ids 0 to 4 produce a name.
        return BrNameLookup.namesById.get(id);
    }
    
    /**
     * Holder class: its map is built by the static initializer the first time getLayoutId touches
     * it, not when the outer class loads.
     */
    private static class LayoutIdLookup
    {
        static final HashMap<String, Integer> layoutIdsByTag;
        
        static {
            layoutIdsByTag = new HashMap<String, Integer>(5);
            LayoutIdLookup.layoutIdsByTag.put("layout/activity_mva10_navigation_0", LayoutIds.activityMva10Navigation);
            LayoutIdLookup.layoutIdsByTag.put("layout/layout_confirmation_quick_action_0", LayoutIds.layoutConfirmationQuickAction);
            LayoutIdLookup.layoutIdsByTag.put("layout/layout_result_full_overlay_0", LayoutIds.layoutResultFullOverlay);
            LayoutIdLookup.layoutIdsByTag.put("layout/layout_scrollable_mva10_0", LayoutIds.layoutScrollableMva10);
            LayoutIdLookup.layoutIdsByTag.put("layout/layout_spinner_overlay_0", LayoutIds.layoutSpinnerOverlay);
        }
    }
    
    /**
     * Same lazy holder pattern for variable names; entry 4 matches BindingVariables.viewModel.
     */
    private static class BrNameLookup
    {
        static final SparseArray<String> namesById;
        
        static {
            namesById = new SparseArray<String>(5);
            BrNameLookup.namesById.put(0, "_all");
            BrNameLookup.namesById.put(1, "fragmentManager");
            BrNameLookup.namesById.put(2, "isAnimatedTutorial");
            BrNameLookup.namesById.put(3, "item");
            BrNameLookup.namesById.put(4, "viewModel");
        }
    }
}
