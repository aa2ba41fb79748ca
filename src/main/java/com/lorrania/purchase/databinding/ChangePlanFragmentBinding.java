/*
 * Abstract binding for the change-plan screen layout. It exposes the banner container, the
 * progress container and the included progress-steps binding. It also holds four bindable
 * variables: a FragmentManager, a BannerConfig, a title and a ChangePlanProgress. Subclasses
 * implement the setters and decide which views each variable reaches, while the inflate methods
 * load PurchaseLayouts.change_plan_fragment through the data binding library.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;

import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig;
import com.lorrania.purchase.ui.changeplan.progress.ChangePlanProgress;

public abstract class ChangePlanFragmentBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final FrameLayout progressContainer;

  /**
   * The binding of the included progress-steps layout; its views are driven through this object,
   * for example its step index and labels.
   */
  @NonNull
  public final ProgressStepsBindingBase progressLayout;

  @Bindable
  protected FragmentManager mFragmentManager;

  /**
   * Holds a BannerConfig. ChangePlanFragmentBindingImpl sets it through the bannerConfig variable
   * id, not through a bannerModel id.
   */
  @Bindable
  protected BannerConfig mBannerModel;

  @Bindable
  protected String mTitle;

  @Bindable
  protected ChangePlanProgress mProgressModel;

  protected ChangePlanFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout bannerContainer, FrameLayout progressContainer,
      ProgressStepsBindingBase progressLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerContainer = bannerContainer;
    this.progressContainer = progressContainer;
    this.progressLayout = progressLayout;
  }

  public abstract void setBannerModel(@Nullable BannerConfig bannerModel);

  @NonNull
  public static ChangePlanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChangePlanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates change_plan_fragment and returns the binding the library creates for it, attached
    // to root only when attachToRoot is true.
    return ViewDataBinding.<ChangePlanFragmentBinding>inflateInternal(inflater, PurchaseLayouts.change_plan_fragment, root, attachToRoot, component);
  }

  public abstract void setFragmentManager(@Nullable FragmentManager fragmentManager);

  public abstract void setTitle(@Nullable String title);

  public abstract void setProgressModel(@Nullable ChangePlanProgress progressModel);

  @Nullable
  public BannerConfig getBannerModel() {
    return mBannerModel;
  }

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @Nullable
  public ChangePlanProgress getProgressModel() {
    return mProgressModel;
  }

  @Nullable
  public FragmentManager getFragmentManager() {
    return mFragmentManager;
  }
}
