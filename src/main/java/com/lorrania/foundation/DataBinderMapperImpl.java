/*
 * Turns an inflated layout into its binding object and back again, for the eighteen layouts put
 * into INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder first turns the layout id it is given into a local
 * constant from 1 to 18. It then compares the root view's tag with the expected "layout/<name>_0"
 * string and builds the binding class for that layout only on a match. getLayoutId goes the other
 * way, from a tag string to the R.layout entry, through InnerLayoutIdLookup, whose keys are the
 * same strings the switch cases compare. convertBrIdToString names variable ids through
 * InnerBrLookup, and collectDependencies adds the androidx base adapters mapper.
 */
package com.lorrania.foundation;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.databinding.ActivityBrowserBindingImpl;
import com.lorrania.foundation.databinding.ButtonTextBindingImpl;
import com.lorrania.foundation.databinding.DialogContentBindingImpl;
import com.lorrania.foundation.databinding.DialogDataBinding;
import com.lorrania.foundation.databinding.DialogItemBindingImpl;
import com.lorrania.foundation.databinding.ActionCardBinding;
import com.lorrania.foundation.databinding.ConfirmationBindingImpl;
import com.lorrania.foundation.databinding.Mva10LayoutBindingImpl;
import com.lorrania.foundation.databinding.MvaLayoutBinding;
import com.lorrania.foundation.databinding.OverflowMenuBinding;
import com.lorrania.foundation.databinding.OverflowMenuBinding2;
import com.lorrania.foundation.databinding.ProgressStepVerticalBinding;
import com.lorrania.foundation.databinding.SearchBinding;
import com.lorrania.foundation.databinding.SplashBindingImpl;
import com.lorrania.foundation.databinding.TobiBindingImpl;
import com.lorrania.foundation.databinding.TutorialViewBinding;
import com.lorrania.foundation.databinding.TutorialViewBindingImpl;
import com.lorrania.foundation.databinding.VerticalProgressStepsBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key. So 0 means the
   * layout id is not one of the eighteen handled here, and the > 0 checks in both getDataBinder
   * overloads rely on that. Any new constant must stay positive and distinct.
   */
  private static final int LAYOUT_ACTIVITYBROWSER = 1;

  private static final int LAYOUT_ACTIVITYMODULESTARTUP = 2;

  private static final int LAYOUT_FRAGMENTFULLERRORSTATE = 3;

  private static final int LAYOUT_ITEMOVERFLOW = 4;

  private static final int LAYOUT_ITEMVERTICALSTEPPER = 5;

  private static final int LAYOUT_LAYOUTBIRTHDAYOVERLAY = 6;

  private static final int LAYOUT_LAYOUTCONFIRMATION = 7;

  private static final int LAYOUT_LAYOUTGENERALFULLOVERLAY = 8;

  private static final int LAYOUT_LAYOUTMVA10 = 9;

  private static final int LAYOUT_LAYOUTOVERFLOWMENU = 10;

  private static final int LAYOUT_LAYOUTPAGEBANNER = 11;

  private static final int LAYOUT_LAYOUTSEARCHVIEW = 12;

  private static final int LAYOUT_LAYOUTUPGRADEOVERLAY = 13;

  private static final int LAYOUT_LAYOUTVERTICALSTEPPER = 14;

  private static final int LAYOUT_SPLASHFRAGMENT = 15;

  private static final int LAYOUT_TOBIVIEWLAYOUT = 16;

  private static final int LAYOUT_TUTORIALCUSTOMVIEWLAYOUT = 17;

  private static final int LAYOUT_TUTORIALITEM = 18;

  /**
   * Maps each R.layout entry in the static block below to its local constant. The initial capacity
   * of 18 equals the number of puts, and a key put twice would keep only its last value.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_browser, LAYOUT_ACTIVITYBROWSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_module_startup, LAYOUT_ACTIVITYMODULESTARTUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_full_error_state, LAYOUT_FRAGMENTFULLERRORSTATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_overflow, LAYOUT_ITEMOVERFLOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_vertical_stepper, LAYOUT_ITEMVERTICALSTEPPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_birthday_overlay, LAYOUT_LAYOUTBIRTHDAYOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_confirmation, LAYOUT_LAYOUTCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_general_full_overlay, LAYOUT_LAYOUTGENERALFULLOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_mva10, LAYOUT_LAYOUTMVA10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_overflow_menu, LAYOUT_LAYOUTOVERFLOWMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_page_banner, LAYOUT_LAYOUTPAGEBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_search_view, LAYOUT_LAYOUTSEARCHVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_upgrade_overlay, LAYOUT_LAYOUTUPGRADEOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_vertical_stepper, LAYOUT_LAYOUTVERTICALSTEPPER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.splash_fragment, LAYOUT_SPLASHFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tobi_view_layout, LAYOUT_TOBIVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tutorial_custom_view_layout, LAYOUT_TUTORIALCUSTOMVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tutorial_item, LAYOUT_TUTORIALITEM);
  }

  /**
   * Worked case: layoutId R.layout.item_overflow gives local id 4, so the root tag must equal
   * "layout/item_overflow_0" and an OverflowMenuBinding is returned. Any other tag throws
   * IllegalArgumentException naming the tag, and a null tag throws RuntimeException. A layoutId
   * absent from the lookup gives 0 and returns null without reading the view, so view may be null
   * only in that case.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch and every local id in the lookup has a case. A constant added
      // to the lookup without a matching case would fall out of the switch and return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBROWSER: {
          if ("layout/activity_browser_0".equals(tag)) {
            return new ActivityBrowserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_browser is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMODULESTARTUP: {
          if ("layout/activity_module_startup_0".equals(tag)) {
            return new Mva10LayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_module_startup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFULLERRORSTATE: {
          if ("layout/fragment_full_error_state_0".equals(tag)) {
            return new ButtonTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_full_error_state is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOVERFLOW: {
          if ("layout/item_overflow_0".equals(tag)) {
            return new OverflowMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_overflow is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVERTICALSTEPPER: {
          if ("layout/item_vertical_stepper_0".equals(tag)) {
            return new ProgressStepVerticalBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_vertical_stepper is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBIRTHDAYOVERLAY: {
          if ("layout/layout_birthday_overlay_0".equals(tag)) {
            return new DialogContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_birthday_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCONFIRMATION: {
          if ("layout/layout_confirmation_0".equals(tag)) {
            return new ConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTGENERALFULLOVERLAY: {
          if ("layout/layout_general_full_overlay_0".equals(tag)) {
            return new DialogItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_general_full_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMVA10: {
          if ("layout/layout_mva10_0".equals(tag)) {
            return new MvaLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_mva10 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTOVERFLOWMENU: {
          if ("layout/layout_overflow_menu_0".equals(tag)) {
            return new OverflowMenuBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_overflow_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPAGEBANNER: {
          if ("layout/layout_page_banner_0".equals(tag)) {
            return new ActionCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_page_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSEARCHVIEW: {
          if ("layout/layout_search_view_0".equals(tag)) {
            return new SearchBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_search_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTUPGRADEOVERLAY: {
          if ("layout/layout_upgrade_overlay_0".equals(tag)) {
            return new DialogDataBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_upgrade_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVERTICALSTEPPER: {
          if ("layout/layout_vertical_stepper_0".equals(tag)) {
            return new VerticalProgressStepsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vertical_stepper is invalid. Received: " + tag);
        }
        case  LAYOUT_SPLASHFRAGMENT: {
          if ("layout/splash_fragment_0".equals(tag)) {
            return new SplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for splash_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TOBIVIEWLAYOUT: {
          if ("layout/tobi_view_layout_0".equals(tag)) {
            return new TobiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tobi_view_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TUTORIALCUSTOMVIEWLAYOUT: {
          if ("layout/tutorial_custom_view_layout_0".equals(tag)) {
            // This layout's binding constructor takes a View array, so the single root is wrapped
            // in a one-element array. The View[] overload below passes several roots through as
            // they are.
            return new TutorialViewBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for tutorial_custom_view_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TUTORIALITEM: {
          if ("layout/tutorial_item_0".equals(tag)) {
            return new TutorialViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tutorial_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layoutId absent from the lookup, since each case either returns or
    // throws.
    return null;
  }

  /**
   * Returns 0 for a null or unknown tag, the same not-found value the lookup uses. For any tag a
   * getDataBinder case accepts, the result leads back to that case; for example,
   * "layout/tutorial_item_0" gives R.layout.tutorial_item.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only tutorial_custom_view_layout is bound from several roots, and a null or empty array
   * returns null. The tag is read from views[0] alone and must be non-null for any known layout.
   * After that check, any known layout other than tutorial_custom_view_layout falls out of the
   * switch and returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_TUTORIALCUSTOMVIEWLAYOUT: {
          if ("layout/tutorial_custom_view_layout_0".equals(tag)) {
            return new TutorialViewBinding(component, views);
          }
          throw new IllegalArgumentException("The tag for tutorial_custom_view_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Looks the id up in InnerBrLookup. Ids outside 0 to 4 return null, since SparseArray.get yields
   * null for a missing key; for example, 4 gives "viewModel".
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The list holds exactly one mapper, which matches the capacity of 1.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class, so its table is built by JVM class initialization the first time
   * convertBrIdToString reads sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "fragmentManager");
      sKeys.put(2, "isAnimatedTutorial");
      sKeys.put(3, "item");
      sKeys.put(4, "viewModel");
    }
  }

  /**
   * Uses the same holder pattern and is first built by a getLayoutId call with a non-null tag. Its
   * 18 keys mirror the tag strings tested in getDataBinder, so a layout added in one place must
   * also be added in the other.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_browser_0", R.layout.activity_browser);
      sKeys.put("layout/activity_module_startup_0", R.layout.activity_module_startup);
      sKeys.put("layout/fragment_full_error_state_0", R.layout.fragment_full_error_state);
      sKeys.put("layout/item_overflow_0", R.layout.item_overflow);
      sKeys.put("layout/item_vertical_stepper_0", R.layout.item_vertical_stepper);
      sKeys.put("layout/layout_birthday_overlay_0", R.layout.layout_birthday_overlay);
      sKeys.put("layout/layout_confirmation_0", R.layout.layout_confirmation);
      sKeys.put("layout/layout_general_full_overlay_0", R.layout.layout_general_full_overlay);
      sKeys.put("layout/layout_mva10_0", R.layout.layout_mva10);
      sKeys.put("layout/layout_overflow_menu_0", R.layout.layout_overflow_menu);
      sKeys.put("layout/layout_page_banner_0", R.layout.layout_page_banner);
      sKeys.put("layout/layout_search_view_0", R.layout.layout_search_view);
      sKeys.put("layout/layout_upgrade_overlay_0", R.layout.layout_upgrade_overlay);
      sKeys.put("layout/layout_vertical_stepper_0", R.layout.layout_vertical_stepper);
      sKeys.put("layout/splash_fragment_0", R.layout.splash_fragment);
      sKeys.put("layout/tobi_view_layout_0", R.layout.tobi_view_layout);
      sKeys.put("layout/tutorial_custom_view_layout_0", R.layout.tutorial_custom_view_layout);
      sKeys.put("layout/tutorial_item_0", R.layout.tutorial_item);
    }
  }
}
