/*
 * Declares a binding for an included loading layout that exposes one bindable int,
 * visibilityValue, through an abstract setter a subclass implements.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class LoadingContentBinding extends ViewDataBinding {

  @Bindable
  protected int visibilityValue;

  protected LoadingContentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setVisibilityValue(int visibilityValue);
}
