/*
 * Declares the typed binding for the change-plan summary layout: six views reached through final
 * fields, plus a bindable SummaryViewModel. A concrete subclass supplies the setters and the
 * binding logic. The static inflate methods create the layout and return it as this type.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;

import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.ui.changeplan.summary.SummaryViewModel;

public abstract class ChangePlanSummaryBinding extends ViewDataBinding {

  /**
   * Kept in sync with the views by the subclass's setViewModel, which also signals a property
   * change and requests a rebind.
   */
  @Bindable
  protected SummaryViewModel viewModel;

  @NonNull public final AppCompatTextView titleText;

  @NonNull public final FrameLayout contentFrame;

  @NonNull public final AppCompatTextView subtitleText;

  @NonNull public final FrameLayout detailsFrame;

  @NonNull public final FrameLayout priceFrame;

  @NonNull public final AppCompatTextView footerText;

  protected ChangePlanSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleText, FrameLayout contentFrame, AppCompatTextView subtitleText,
      FrameLayout detailsFrame, FrameLayout priceFrame, AppCompatTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.contentFrame = contentFrame;
    this.subtitleText = subtitleText;
    this.detailsFrame = detailsFrame;
    this.priceFrame = priceFrame;
    this.footerText = footerText;
  }

  public abstract void setViewModel(@Nullable SummaryViewModel viewModel);

  public abstract void setFragmentManager(@Nullable FragmentManager fragmentManager);

  @NonNull
  public static ChangePlanSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, so callers don't need to pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChangePlanSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates PurchaseLayouts.changePlanSummary and returns the matching binding instance for
    // that layout.
    return ViewDataBinding.<ChangePlanSummaryBinding>inflateInternal(inflater, PurchaseLayouts.changePlanSummary, root, attachToRoot, component);
  }

  @Nullable
  public SummaryViewModel getViewModel() {
    // Returns null until a view model has been set, or after it was set to null.
    return viewModel;
  }
}
