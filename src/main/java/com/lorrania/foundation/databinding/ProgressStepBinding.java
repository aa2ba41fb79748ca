/*
 * Abstract base for a progress step row. It holds the four views a concrete binding fills and
 * keeps the step item and FragmentManager variables, which subclasses set through the abstract
 * setters; its static methods inflate the progressStepVerticalItem layout.
 * ProgressStepVerticalBinding in this package is one such subclass.
 */
package com.lorrania.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;

import com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep;

public abstract class ProgressStepBinding extends ViewDataBinding {
  @Bindable
  protected ProgressStep mStepItem;
  @Bindable
  protected FragmentManager mFragmentManager;
  @NonNull
  public final FrameLayout progressFrame;
  @NonNull
  public final View divider;
  @NonNull
  public final ImageView icon;
  @NonNull
  public final TextView label;

  protected ProgressStepBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout progressFrame, View divider, ImageView icon, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressFrame = progressFrame;
    this.divider = divider;
    this.icon = icon;
    this.label = label;
  }

  @Nullable
  public ProgressStep getStepItem() {
    return mStepItem;
  }

  @Nullable
  public FragmentManager getFragmentManager() {
    return mFragmentManager;
  }

  public abstract void setStepItem(@Nullable ProgressStep stepItem);

  public abstract void setFragmentManager(@Nullable FragmentManager fragmentManager);

  @NonNull
  public static ProgressStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent set through DataBindingUtil, which is null when none
    // was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProgressStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding the library maps to it, cast to
    // this type; with attachToRoot true the new view is added to root.
    return ViewDataBinding.<ProgressStepBinding>inflateInternal(inflater, com.lorrania.foundation.LayoutIds.progressStepVerticalItem, root, attachToRoot, component);
  }
}
