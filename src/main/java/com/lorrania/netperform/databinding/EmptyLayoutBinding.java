/*
 * Abstract binding type for a layout that exposes no child views. Its inflate helpers pass
 * LayoutIds.loadingSpeedCheckerLayout to ViewDataBinding.inflateInternal and cast the result to
 * this type. Whatever binding is produced for that layout must therefore be a subclass, or the
 * cast throws.
 */
package com.lorrania.netperform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.netperform.LayoutIds;

public abstract class EmptyLayoutBinding extends ViewDataBinding {
  protected EmptyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the library's default component and forwards to the four-argument overload, so both
    // entry points inflate the same layout.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (EmptyLayoutBinding)inflateInternal(inflater, LayoutIds.loadingSpeedCheckerLayout, parent, attachToParent, component);
  }
}
