/*
 * Abstract binding type that exposes the root FrameLayout of LayoutIds.speedCheckerLayout. Its
 * inflate helpers run through ViewDataBinding.inflateInternal and cast to this type, so the
 * binding produced for that layout must be a subclass.
 */
package com.lorrania.netperform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.netperform.LayoutIds;

public abstract class FrameLayoutBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view the subclass passes in. The annotation promises
   * callers that it is never null.
   */
  @NonNull
  public final FrameLayout frameLayout;

  protected FrameLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
  }

  @NonNull
  public static FrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fills in the default component and forwards to the overload below.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return (FrameLayoutBinding)inflateInternal(inflater, LayoutIds.speedCheckerLayout, parent, attachToParent, component);
  }
}
