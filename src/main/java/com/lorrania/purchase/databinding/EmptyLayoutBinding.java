/*
 * Binding for the empty layout. It has no variables, and its only role is to inflate
 * PurchaseLayouts.empty_layout through the data binding library, with the three-argument inflate
 * supplying the default binding component.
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

public abstract class EmptyLayoutBinding extends ViewDataBinding {
  protected EmptyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding the library creates for empty_layout, attached to root only when
    // attachToRoot is true.
    return ViewDataBinding.<EmptyLayoutBinding>inflateInternal(inflater, PurchaseLayouts.empty_layout, root, attachToRoot, component);
  }
}
