/*
 * Abstract data binding for the fragment_fhc layout. The static inflate methods hand that layout
 * resource to the data binding library's internal inflation, which builds the concrete binding.
 * Callers then supply an FHC view model through setViewModel, and reach the action button, title
 * text and icon image through public fields.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.models.FHCViewModel;

public abstract class FragmentFhcBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final MCareTextView titleText;

  @NonNull
  public final MCareImageView iconImage;

  @Bindable
  protected FHCViewModel viewModel;

  /**
   * Receives the root view and the child views from the concrete binding. The superclass gets the
   * binding component, the root and the count of observed local fields.
   */
  protected FragmentFhcBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton actionButton, MCareTextView titleText, MCareImageView error0,
      MCareImageView errorImage, MCareLinearLayout fhcContainer, MCareImageView failureImage,
      MCareImageView iconImage, MCareLinearLayout successContentHolder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.iconImage = iconImage;
  }

  public abstract void setViewModel(@Nullable FHCViewModel viewModel);

  @NonNull
  public static FragmentFhcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component set in DataBindingUtil, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFhcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates to the library's inflation for R.layout.fragment_fhc; the result is attached to
    // root only when attachToRoot is true.
    return ViewDataBinding.<FragmentFhcBinding>inflateInternal(inflater, R.layout.fragment_fhc, root, attachToRoot, component);
  }

}
