/*
 * Maps the purchase module's layout resource ids to their binding classes for the data-binding
 * runtime. layoutIds turns each of the fifteen PurchaseLayouts ids into a local index from 1 to
 * 15. getDataBinder switches on that index, checks the view's tag against the expected string and
 * constructs the matching binding. getLayoutId goes the other way, from tag string to layout id,
 * and convertBrIdToString turns variable ids into names. collectDependencies returns the
 * base-adapters and foundation mappers alongside this one.
 */
package com.lorrania.purchase;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.databinding.ChangePlanBannerBindingImpl;
import com.lorrania.purchase.databinding.ChangePlanFragmentBindingImpl;
import com.lorrania.purchase.databinding.ChangePlanOfferingFragmentBinding;
import com.lorrania.purchase.databinding.ChangePlanSummaryBindingImpl;
import com.lorrania.purchase.databinding.DigitalInvoiceSummaryBinding;
import com.lorrania.purchase.databinding.DigitalInvoiceSummaryBindingImpl;
import com.lorrania.purchase.databinding.ItemTitleIconBindingImpl;
import com.lorrania.purchase.databinding.ItemsBindingImpl;
import com.lorrania.purchase.databinding.LinearVisibilityBinding;
import com.lorrania.purchase.databinding.OfferingDetailBindingImpl;
import com.lorrania.purchase.databinding.OfferingItemBindingImpl;
import com.lorrania.purchase.databinding.PaymentMethodSummaryBindingImpl;
import com.lorrania.purchase.databinding.ProgressStepsBindingImpl;
import com.lorrania.purchase.databinding.ShimmerLayoutBinding;
import com.lorrania.purchase.databinding.ValidationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The capacity of 15 matches the fifteen entries put below. SparseIntArray.get returns 0 for a
   * missing key, and getDataBinder treats 0 as not registered here.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(15);

  static {
    layoutIds.put(PurchaseLayouts.fragment_change_plan, 1);
    layoutIds.put(PurchaseLayouts.fragment_change_plan_header, 2);
    layoutIds.put(PurchaseLayouts.fragment_change_plan_offering_content, 3);
    layoutIds.put(PurchaseLayouts.fragment_change_plan_offering_content_loading, 4);
    layoutIds.put(PurchaseLayouts.fragment_change_plan_summary_content, 5);
    layoutIds.put(PurchaseLayouts.fragment_change_plan_summary_content_loading, 6);
    layoutIds.put(PurchaseLayouts.fragment_change_plan_validation, 7);
    layoutIds.put(PurchaseLayouts.layout_change_plan_characteristic_current_item, 8);
    layoutIds.put(PurchaseLayouts.layout_change_plan_characteristic_purchase_item, 9);
    layoutIds.put(PurchaseLayouts.layout_change_plan_incompatibilities, 10);
    layoutIds.put(PurchaseLayouts.layout_change_plan_progress, 11);
    layoutIds.put(PurchaseLayouts.layout_change_plan_simple_icon_text_item, 12);
    layoutIds.put(PurchaseLayouts.layout_change_plan_summary_active_payment, 13);
    layoutIds.put(PurchaseLayouts.layout_change_plan_summary_digital_invoice_disabled, 14);
    layoutIds.put(PurchaseLayouts.layout_change_plan_summary_digital_invoice_enabled, 15);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For PurchaseLayouts.fragment_change_plan this lookup gives 1, which selects the first case.
    // An unregistered id gives 0, which skips straight to the final return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A view without a tag can't match any expected string, so it fails here with a
      // RuntimeException before the switch.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string and otherwise throws IllegalArgumentException
      // naming the received tag. A registered layout id with the wrong tag is therefore an error,
      // not a miss.
      switch(localizedLayoutId) {
        case  1: {
          if("layout/fragment_change_plan_0".equals(tag)) {
            return new ChangePlanFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/fragment_change_plan_header_0".equals(tag)) {
            return new ChangePlanBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan_header is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/fragment_change_plan_offering_content_0".equals(tag)) {
            // Cases 3, 4, 6 and 15 construct classes without the Impl suffix. Each still needs a
            // public constructor taking a DataBindingComponent and a View.
            return new ChangePlanOfferingFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan_offering_content is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/fragment_change_plan_offering_content_loading_0".equals(tag)) {
            return new LinearVisibilityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan_offering_content_loading is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/fragment_change_plan_summary_content_0".equals(tag)) {
            return new ChangePlanSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan_summary_content is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/fragment_change_plan_summary_content_loading_0".equals(tag)) {
            return new ShimmerLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan_summary_content_loading is invalid. Received: " + tag);
        }
        case  7: {
          if("layout/fragment_change_plan_validation_0".equals(tag)) {
            return new ValidationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_plan_validation is invalid. Received: " + tag);
        }
        case  8: {
          if("layout/layout_change_plan_characteristic_current_item_0".equals(tag)) {
            return new OfferingItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_characteristic_current_item is invalid. Received: " + tag);
        }
        case  9: {
          if("layout/layout_change_plan_characteristic_purchase_item_0".equals(tag)) {
            return new OfferingDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_characteristic_purchase_item is invalid. Received: " + tag);
        }
        case  10: {
          if("layout/layout_change_plan_incompatibilities_0".equals(tag)) {
            return new ItemsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_incompatibilities is invalid. Received: " + tag);
        }
        case  11: {
          if("layout/layout_change_plan_progress_0".equals(tag)) {
            return new ProgressStepsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_progress is invalid. Received: " + tag);
        }
        case  12: {
          if("layout/layout_change_plan_simple_icon_text_item_0".equals(tag)) {
            return new ItemTitleIconBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_simple_icon_text_item is invalid. Received: " + tag);
        }
        case  13: {
          if("layout/layout_change_plan_summary_active_payment_0".equals(tag)) {
            return new PaymentMethodSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_summary_active_payment is invalid. Received: " + tag);
        }
        case  14: {
          if("layout/layout_change_plan_summary_digital_invoice_disabled_0".equals(tag)) {
            // The disabled variant builds DigitalInvoiceSummaryBindingImpl, while case 15 builds
            // DigitalInvoiceSummaryBinding.
            return new DigitalInvoiceSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_summary_digital_invoice_disabled is invalid. Received: " + tag);
        }
        case  15: {
          if("layout/layout_change_plan_summary_digital_invoice_enabled_0".equals(tag)) {
            return new DigitalInvoiceSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_change_plan_summary_digital_invoice_enabled is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for unregistered layout ids, because every index from 1 to 15 returns or throws
    // inside the switch. Null tells the caller that this mapper has no binding for the id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns before any lookup, so views[0] below is always in range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    // For registered ids only the tag check runs. No binding is ever built from several root
    // views, so every call that doesn't throw returns null.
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
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // "layout/fragment_change_plan_0" yields PurchaseLayouts.fragment_change_plan, which layoutIds
    // then turns into index 1. An unregistered string gets null from the map, and the guarded
    // unboxing returns 0 instead of throwing NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 17, so callers can receive null. For
    // example, 16 gives "viewModel".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added, and each call creates fresh instances of
    // both.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lorrania.foundation.DataBinderMapperImpl());
    return result;
  }

  /**
   * Table from variable id to variable name. Id 0 is "_all", the data-binding id that stands for
   * every property at once, and ids 1 to 17 follow in alphabetical order.
   */
  private static class InnerBrLookup {
    /**
     * A capacity of 18 covers ids 0 through 17.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "bannerConfig");
      sKeys.put(2, "currentPosition");
      sKeys.put(3, "fm");
      sKeys.put(4, "fragmentManager");
      sKeys.put(5, "incompatibilities");
      sKeys.put(6, "isAnimatedTutorial");
      sKeys.put(7, "item");
      sKeys.put(8, "itemIcon");
      sKeys.put(9, "itemText");
      sKeys.put(10, "itemTintIconColor");
      sKeys.put(11, "loading");
      sKeys.put(12, "nameAsArr");
      sKeys.put(13, "planId");
      sKeys.put(14, "progressStepsViewModel");
      sKeys.put(15, "titlesKeys");
      sKeys.put(16, "viewModel");
      sKeys.put(17, "visibility");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder: each key is the exact string a case compares
   * against, and each value is the layout id that reaches that case. A key changed here but not
   * there would resolve to a layout whose binder then rejects the tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/fragment_change_plan_0", PurchaseLayouts.fragment_change_plan);
      sKeys.put("layout/fragment_change_plan_header_0", PurchaseLayouts.fragment_change_plan_header);
      sKeys.put("layout/fragment_change_plan_offering_content_0", PurchaseLayouts.fragment_change_plan_offering_content);
      sKeys.put("layout/fragment_change_plan_offering_content_loading_0", PurchaseLayouts.fragment_change_plan_offering_content_loading);
      sKeys.put("layout/fragment_change_plan_summary_content_0", PurchaseLayouts.fragment_change_plan_summary_content);
      sKeys.put("layout/fragment_change_plan_summary_content_loading_0", PurchaseLayouts.fragment_change_plan_summary_content_loading);
      sKeys.put("layout/fragment_change_plan_validation_0", PurchaseLayouts.fragment_change_plan_validation);
      sKeys.put("layout/layout_change_plan_characteristic_current_item_0", PurchaseLayouts.layout_change_plan_characteristic_current_item);
      sKeys.put("layout/layout_change_plan_characteristic_purchase_item_0", PurchaseLayouts.layout_change_plan_characteristic_purchase_item);
      sKeys.put("layout/layout_change_plan_incompatibilities_0", PurchaseLayouts.layout_change_plan_incompatibilities);
      sKeys.put("layout/layout_change_plan_progress_0", PurchaseLayouts.layout_change_plan_progress);
      sKeys.put("layout/layout_change_plan_simple_icon_text_item_0", PurchaseLayouts.layout_change_plan_simple_icon_text_item);
      sKeys.put("layout/layout_change_plan_summary_active_payment_0", PurchaseLayouts.layout_change_plan_summary_active_payment);
      sKeys.put("layout/layout_change_plan_summary_digital_invoice_disabled_0", PurchaseLayouts.layout_change_plan_summary_digital_invoice_disabled);
      sKeys.put("layout/layout_change_plan_summary_digital_invoice_enabled_0", PurchaseLayouts.layout_change_plan_summary_digital_invoice_enabled);
    }
  }
}
