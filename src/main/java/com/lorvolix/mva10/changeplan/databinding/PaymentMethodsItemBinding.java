/*
 * Base binding for one payment method row: it holds the bindable PaymentMethod item and leaves
 * setItem to PaymentMethodsItemBindingImpl. inflate inflates LayoutIds.PAYMENT_METHODS_ITEM_LAYOUT
 * and casts the result to this type, with the three-argument form using DataBindingUtil's default
 * component.
 */
package com.lorvolix.mva10.changeplan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.changeplan.LayoutIds;
import com.lorvolix.mva10.changeplan.ui.PaymentMethod;

public abstract class PaymentMethodsItemBinding extends ViewDataBinding {
  @Bindable
  protected PaymentMethod mItem;

  /**
   * Unlike the payment disabled binding, no child views are exposed; the implementation keeps them
   * private.
   */
  protected PaymentMethodsItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable PaymentMethod item);

  @NonNull
  public static PaymentMethodsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaymentMethodsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (PaymentMethodsItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.PAYMENT_METHODS_ITEM_LAYOUT, root, attachToRoot, component);
  }

  @Nullable
  public PaymentMethod getItem() {
    // Null until an item is set.
    return mItem;
  }
}
