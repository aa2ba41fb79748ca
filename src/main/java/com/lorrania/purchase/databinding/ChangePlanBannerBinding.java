/*
 * Abstract binding for the change-plan banner layout. It holds the BannerViewModel variable and
 * inflates the layout through the data binding library, while setBannerModel and the actual view
 * updates are left to a subclass such as ChangePlanBannerBindingImpl. Callers normally use the
 * three-argument inflate, which supplies the default binding component.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.ui.changeplan.banner.BannerViewModel;

public abstract class ChangePlanBannerBinding extends ViewDataBinding {
  @Bindable
  protected BannerViewModel mBannerModel;

  protected ChangePlanBannerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setBannerModel(@Nullable BannerViewModel bannerModel);

  @NonNull
  public static ChangePlanBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChangePlanBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates PurchaseLayouts.change_plan_banner, attaches it to root only when
    // attachToRoot is true, and returns the binding the library creates for that layout.
    return ViewDataBinding.<ChangePlanBannerBinding>inflateInternal(inflater, PurchaseLayouts.change_plan_banner, root, attachToRoot, component);
  }

  @Nullable
  public BannerViewModel getBannerModel() {
    return mBannerModel;
  }
}
