/*
 * Abstract binding type that exposes the root NestedScrollView as scrollView. It declares no
 * inflate helpers of its own, so instances come from a subclass constructor.
 */
package com.lorrania.netperform.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

public abstract class NestedScrollBinding extends ViewDataBinding {
  @NonNull
  public final NestedScrollView scrollView;

  protected NestedScrollBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NestedScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scrollView = scrollView;
  }
}
