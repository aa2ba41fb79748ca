/*
 * Binds a tray tab's container, title and subtitle to a SubSubTrayItem. A concrete subclass
 * implements setItem and applies the item to the views, and inflate creates the binding from the
 * tray tab layout.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.framework.tray.SubSubTrayItem;
import com.lorvolix.mva10.framework.tray.TrayLayouts;

public abstract class TrayTabBinding extends ViewDataBinding {
  /**
   * Item last bound; getItem returns it, and it is null until setItem runs.
   */
  @Bindable
  protected SubSubTrayItem mItem;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Stores the three views the subclass mapped; the first three arguments go to ViewDataBinding.
   */
  protected TrayTabBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public abstract void setItem(@Nullable SubSubTrayItem item);

  @Nullable
  public SubSubTrayItem getItem() {
    return mItem;
  }

  @NonNull
  public static TrayTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TrayTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the tray tab layout, adding it to root only when attachToRoot is true.
    return ViewDataBinding.<TrayTabBinding>inflateInternal(inflater, TrayLayouts.trayTab, root, attachToRoot, component);
  }
}
