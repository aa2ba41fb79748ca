/*
 * Abstract base binding for the summary layout, with no variables of its own. Its inflate methods
 * load PurchaseLayouts.digital_invoice_summary, and DigitalInvoiceSummaryBindingImpl is a subclass
 * that fills that layout's fixed texts.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.PurchaseLayouts;

public abstract class SummaryBaseBinding extends ViewDataBinding {
  protected SummaryBaseBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SummaryBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SummaryBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates digital_invoice_summary and returns the binding the library creates for it,
    // attached to root only when attachToRoot is true.
    return ViewDataBinding.<SummaryBaseBinding>inflateInternal(inflater, PurchaseLayouts.digital_invoice_summary, root, attachToRoot, component);
  }
}
