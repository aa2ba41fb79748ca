/*
 * Declares the views of a layout with a row, icons, spacers, a separator, a title and text, plus
 * the bound Mva10LayoutModel. It also offers inflate helpers that build the concrete binding for
 * LayoutIds.layout_view. Callers inflate first, then hand in a model through setViewModel, which
 * the implementing class provides.
 */
package com.lorrania.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.LayoutIds;
import com.lorrania.foundation.ui.mva10layout.Mva10LayoutModel;
import com.lorrania.foundation.ui.mva10layout.ResourceImageView;

public abstract class LayoutViewBinding extends ViewDataBinding {
  @NonNull
  public final ResourceImageView actionIcon;

  @NonNull
  public final AppCompatImageView startIcon;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout row;

  @NonNull
  public final View bottomSpacer;

  @NonNull
  public final View separator;

  @NonNull
  public final View topSpacer;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Space space;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final TextView textView;

  /**
   * Returned by getViewModel; it stays null until the implementing class assigns it.
   */
  @Bindable
  protected Mva10LayoutModel mViewModel;

  // actionIcon and paidUpFrontIcon are accepted but not kept as fields
  protected LayoutViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ResourceImageView actionIcon, AppCompatImageView startIcon, AppCompatImageView endIcon,
      ResourceImageView paidUpFrontIcon, TextView title, ConstraintLayout row, View bottomSpacer,
      View separator, View topSpacer, FrameLayout frameLayout, Space space,
      AppCompatImageView imageView, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionIcon = actionIcon;
    this.startIcon = startIcon;
    this.endIcon = endIcon;
    this.title = title;
    this.row = row;
    this.bottomSpacer = bottomSpacer;
    this.separator = separator;
    this.topSpacer = topSpacer;
    this.frameLayout = frameLayout;
    this.space = space;
    this.imageView = imageView;
    this.textView = textView;
  }

  @Nullable
  public Mva10LayoutModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingComponent. attachToRoot has LayoutInflater's meaning: when true,
   * the inflated view is added to root.
   */
  @NonNull
  public static LayoutViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component and delegates to inflateInternal with
   * LayoutIds.layout_view, which creates the concrete binding for that layout. The result is typed
   * as LayoutViewBinding, so that layout must map to a subclass of this type.
   */
  @Deprecated
  @NonNull
  public static LayoutViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<LayoutViewBinding>inflateInternal(inflater, LayoutIds.layout_view, root, attachToRoot, bindingComponent);
  }

  /**
   * Abstract here. getViewModel only reflects a model once the implementing class writes
   * mViewModel.
   */
  public abstract void setViewModel(@Nullable Mva10LayoutModel viewModel);
}
