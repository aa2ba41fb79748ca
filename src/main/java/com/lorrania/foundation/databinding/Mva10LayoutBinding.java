/*
 * Abstract binding holder that exposes the MVA10Layout root view to callers; the concrete subclass
 * resolves the views from the inflated layout and hands them to the constructor.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.lorrania.foundation.ui.mva10layout.MVA10Layout;

public abstract class Mva10LayoutBinding extends ViewDataBinding {
  @NonNull

  public final MVA10Layout mva10Layout;

  protected Mva10LayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MVA10Layout mva10Layout, FragmentContainerView navHost) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mva10Layout = mva10Layout;
  }
}
