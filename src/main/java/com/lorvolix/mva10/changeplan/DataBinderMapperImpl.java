/*
 * Turns this module's layout ids and view tags into generated binding objects for the data binding
 * framework. getDataBinder maps a layout id through INTERNAL_LAYOUT_ID_LOOKUP to a small local id,
 * checks that the view's tag names the same layout, and builds the matching binding. getLayoutId
 * maps a tag back to a layout id, convertBrIdToString maps a variable id to its name, and
 * collectDependencies lists three further mappers.
 */
package com.lorvolix.mva10.changeplan;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, which the
   * greater-than-zero check reads as unknown.
   */
  private static final int LAYOUT_LAYOUTSUMMARYPAYMENTDISABLED = 1;

  private static final int LAYOUT_LAYOUTSUMMARYPAYMENTMETHODSITEM = 2;

  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.PAYMENT_DISABLED_LAYOUT, LAYOUT_LAYOUTSUMMARYPAYMENTDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.PAYMENT_METHODS_ITEM_LAYOUT, LAYOUT_LAYOUTSUMMARYPAYMENTMETHODSITEM);
  }

  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    // An unregistered layout id gives 0, skips every check and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A missing tag throws at once instead of being reported as a mismatch against the expected
      // tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTSUMMARYPAYMENTDISABLED: {
          // Example: PAYMENT_DISABLED_LAYOUT maps to local id 1, and only the tag
          // layout/layout_summary_payment_disabled_0 yields PaymentDisabledBindingImpl; any other
          // tag throws.
          if ("layout/layout_summary_payment_disabled_0".equals(tag)) {
            return new com.lorvolix.mva10.changeplan.databinding.PaymentDisabledBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_summary_payment_disabled is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSUMMARYPAYMENTMETHODSITEM: {
          if ("layout/layout_summary_payment_methods_item_0".equals(tag)) {
            return new com.lorvolix.mva10.changeplan.databinding.PaymentMethodsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_summary_payment_methods_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    // A null or empty array has no first view whose tag could be read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Known layouts still get the tag check, but no branch builds a binding from several views, so
    // null is returned whenever nothing throws.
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
    if (tag == null) {
      return 0;
    }
    // Unknown tags give null, mapped to 0 instead of being unboxed, which would throw.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids with no entry come back as null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public java.util.List<androidx.databinding.DataBinderMapper> collectDependencies() {
    java.util.ArrayList<androidx.databinding.DataBinderMapper> result = new java.util.ArrayList<androidx.databinding.DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lorrania.foundation.DataBinderMapperImpl());
    result.add(new com.lorrania.purchase.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Variable names keyed by id from 0 to 18, sized for those 19 entries.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(19);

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
      sKeys.put(13, "paymentMethods");
      sKeys.put(14, "planId");
      sKeys.put(15, "progressStepsViewModel");
      sKeys.put(16, "titlesKeys");
      sKeys.put(17, "viewModel");
      sKeys.put(18, "visibility");
    }
  }

  private static class InnerLayoutIdLookup {
    static final java.util.HashMap<String, Integer> sKeys = new java.util.HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/layout_summary_payment_disabled_0", LayoutIds.PAYMENT_DISABLED_LAYOUT);
      sKeys.put("layout/layout_summary_payment_methods_item_0", LayoutIds.PAYMENT_METHODS_ITEM_LAYOUT);
    }
  }
}
