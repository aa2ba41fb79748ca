/*
 * Maps the tray module's five data-binding layouts to their binding classes. A static table turns
 * each TrayLayouts layout id into a local code from 1 to 5. getDataBinder uses that code, checks
 * the root view's tag against the expected layout tag and builds the matching binding. getLayoutId
 * does the reverse lookup from tag to layout id, and convertBrIdToString turns a binding variable
 * index into its name.
 */
package com.lorvolix.mva10.framework.tray;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.framework.tray.databinding.FragmentTrayBinding;
import com.lorvolix.mva10.framework.tray.databinding.TrayItemBindingImpl2;
import com.lorvolix.mva10.framework.tray.databinding.SearchBarBindingImpl;
import com.lorvolix.mva10.framework.tray.databinding.TrayItemBindingImpl;
import com.lorvolix.mva10.framework.tray.databinding.TrayTabBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means the
   * layout is not one of this module's.
   */
  private static final int LAYOUT_FRAGMENTTRAY = 1;

  private static final int LAYOUT_ITEMSUBSUBTRAY = 2;

  private static final int LAYOUT_ITEMSUBTRAY = 3;

  private static final int LAYOUT_ITEMTRAY = 4;

  private static final int LAYOUT_SEARCH = 5;

  private static final SparseIntArray layoutIdMap = new SparseIntArray(5);

  static {
    layoutIdMap.put(TrayLayouts.fragmentTrayLayout, LAYOUT_FRAGMENTTRAY);
    layoutIdMap.put(TrayLayouts.itemSubSubTrayLayout, LAYOUT_ITEMSUBSUBTRAY);
    layoutIdMap.put(TrayLayouts.itemSubTrayLayout, LAYOUT_ITEMSUBTRAY);
    layoutIdMap.put(TrayLayouts.itemTrayLayout, LAYOUT_ITEMTRAY);
    layoutIdMap.put(TrayLayouts.searchLayout, LAYOUT_SEARCH);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists two further mappers, from the base adapters library and the foundation package, that
    // the data-binding framework also consults for layouts not mapped here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lorrania.foundation.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layoutId equal to TrayLayouts.searchLayout gives 5, so the tag must equal
    // "layout/search_0" and a SearchBarBindingImpl is returned; an unknown layoutId gives 0 and
    // null is returned.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A mapped layout whose root view has no tag throws rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTTRAY: {
          // Any other tag, such as one from a different layout, throws IllegalArgumentException
          // naming the tag received.
          if ("layout/fragment_tray_0".equals(tag)) {
            return new FragmentTrayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tray is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUBSUBTRAY: {
          if ("layout/item_sub_sub_tray_0".equals(tag)) {
            return new TrayTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sub_sub_tray is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUBTRAY: {
          if ("layout/item_sub_tray_0".equals(tag)) {
            return new TrayItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sub_tray is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTRAY: {
          if ("layout/item_tray_0".equals(tag)) {
            return new TrayItemBindingImpl2(component, view);
          }
          throw new IllegalArgumentException("The tag for item_tray is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCH: {
          if ("layout/search_0".equals(tag)) {
            return new SearchBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup; for a mapped layout only the first
    // view's tag is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag, or one not in the table, yields 0, the same not-found value that layoutIdMap
    // uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Indices outside 0 to 7 give null, since SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Index 0, "_all", stands for every variable; indices 1 to 7 hold the variable names in
   * alphabetical order.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "fragmentManager");
      sKeys.put(2, "isAnimatedTutorial");
      sKeys.put(3, "item");
      sKeys.put(4, "selected");
      sKeys.put(5, "subSelected");
      sKeys.put(6, "subSubSelected");
      sKeys.put(7, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      // These are the tags that getDataBinder compares against, so a new layout needs an entry
      // here, in layoutIdMap and in the switch.
      sKeys.put("layout/fragment_tray_0", com.lorvolix.mva10.framework.tray.TrayLayouts.fragmentTrayLayout);
      sKeys.put("layout/item_sub_sub_tray_0", com.lorvolix.mva10.framework.tray.TrayLayouts.itemSubSubTrayLayout);
      sKeys.put("layout/item_sub_tray_0", com.lorvolix.mva10.framework.tray.TrayLayouts.itemSubTrayLayout);
      sKeys.put("layout/item_tray_0", com.lorvolix.mva10.framework.tray.TrayLayouts.itemTrayLayout);
      sKeys.put("layout/search_0", com.lorvolix.mva10.framework.tray.TrayLayouts.searchLayout);
    }
  }
}
