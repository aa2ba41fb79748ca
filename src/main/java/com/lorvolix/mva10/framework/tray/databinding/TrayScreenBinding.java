/*
 * Holds the view references of the tray screen layout and the TrayViewModel bound to it. The
 * header views, two recyclers, tab containers and add-line button are public final fields, so
 * screen code can work on them directly. A concrete subclass implements setModel and the writes
 * from the model into these views. Callers create the binding with inflate, attach a model through
 * setModel and read it back with getModel.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrania.commonui.widgets.VfgBaseButton;
import com.lorrania.commonui.widgets.VfgBaseTextView;
import com.lorvolix.mva10.framework.tray.TrayLayouts;
import com.lorvolix.mva10.framework.tray.TrayViewModel;

public abstract class TrayScreenBinding extends ViewDataBinding {
  /**
   * Model last stored for the bindings; it is null until one is set, and getModel returns it as
   * is.
   */
  @Bindable
  protected TrayViewModel mModel;

  @NonNull
  public final AppCompatImageView headerIcon;

  @NonNull
  public final View background;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView headerSubtitle;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final LinearLayout leftContent;

  @NonNull
  public final LinearLayout wrapper;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final VfgBaseButton addLineButton;

  @NonNull
  public final VfgBaseTextView expandableItemTitle;

  @NonNull
  public final VfgBaseTextView expandableItemTitleCaption;

  @NonNull
  public final View layoutSeparator;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final RecyclerView secondRecycler;

  @NonNull
  public final FrameLayout singleTabContainer;

  @NonNull
  public final FrameLayout tabsContainer;

  @NonNull
  public final LinearLayout topContainer;

  /**
   * The binding component, root and local field count go to ViewDataBinding, which uses the count
   * as the number of observable values it may track. Each stored view argument goes into its
   * same-named field.
   */
  protected TrayScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier expandableItemBottomBarrier, Barrier headerMiddleBarrier, AppCompatImageView headerIcon,
      View background, View divider, TextView headerTitle, TextView headerSubtitle,
      ConstraintLayout header, LinearLayout leftContent, LinearLayout wrapper, ConstraintLayout layout,
      VfgBaseButton addLineButton, VfgBaseTextView expandableItemTitle,
      VfgBaseTextView expandableItemTitleCaption, View layoutSeparator, RecyclerView recycler,
      RecyclerView secondRecycler, FrameLayout singleTabContainer, FrameLayout tabsContainer,
      LinearLayout topContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerIcon = headerIcon;
    this.background = background;
    this.divider = divider;
    this.headerTitle = headerTitle;
    this.headerSubtitle = headerSubtitle;
    this.header = header;
    this.leftContent = leftContent;
    this.wrapper = wrapper;
    this.layout = layout;
    this.addLineButton = addLineButton;
    this.expandableItemTitle = expandableItemTitle;
    this.expandableItemTitleCaption = expandableItemTitleCaption;
    this.layoutSeparator = layoutSeparator;
    this.recycler = recycler;
    this.secondRecycler = secondRecycler;
    this.singleTabContainer = singleTabContainer;
    this.tabsContainer = tabsContainer;
    this.topContainer = topContainer;
  }

  @Nullable
  public TrayViewModel getModel() {
    return mModel;
  }

  /**
   * Abstract, so the concrete binding decides how the model is kept and whether its changes are
   * observed.
   */
  public abstract void setModel(@Nullable TrayViewModel model);

  @NonNull
  public static TrayScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TrayScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the tray screen layout, adds it to root only when attachToRoot is true, and returns
    // the binding attached to its root view.
    return ViewDataBinding.<TrayScreenBinding>inflateInternal(inflater, TrayLayouts.trayScreen, root, attachToRoot, component);
  }
}
