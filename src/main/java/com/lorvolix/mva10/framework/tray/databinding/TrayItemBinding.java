/*
 * Binds one tray entry's views to a SubTrayItem. The abstract class holds six view references and
 * the bound item, and a concrete subclass implements setItem and writes the item's values into the
 * views. Callers get an instance through inflate, which inflates the tray item layout and returns
 * its binding. After that, setItem attaches data and getItem returns what was last stored.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.commonui.widgets.VfgBaseTextView;
import com.lorvolix.mva10.framework.tray.SubTrayItem;
import com.lorvolix.mva10.framework.tray.TrayLayouts;

public abstract class TrayItemBinding extends ViewDataBinding {
  /**
   * Bound item, read by getItem and by the subclass when it fills the views; it is null until an
   * item is set.
   */
  @Bindable
  protected SubTrayItem mItem;

  @NonNull
  public final ConstraintLayout itemContainer;

  @NonNull
  public final TextView label;

  @NonNull
  public final VfgBaseTextView editLabel;

  @NonNull
  public final ImageView portfolioItemIcon;

  @NonNull
  public final TextView portfolioItemSubtitle;

  @NonNull
  public final View trayDivider;

  /**
   * The first three arguments go straight to ViewDataBinding, where the local field count is the
   * number of observable values the binding may track; each view argument is kept in its
   * same-named field.
   */
  protected TrayItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout itemContainer, TextView label, VfgBaseTextView editLabel,
      ImageView portfolioItemIcon, TextView portfolioItemSubtitle, View trayDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemContainer = itemContainer;
    this.label = label;
    this.editLabel = editLabel;
    this.portfolioItemIcon = portfolioItemIcon;
    this.portfolioItemSubtitle = portfolioItemSubtitle;
    this.trayDivider = trayDivider;
  }

  public abstract void setItem(@Nullable SubTrayItem item);

  @Nullable
  public SubTrayItem getItem() {
    return mItem;
  }

  @NonNull
  public static TrayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TrayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the tray item layout, adding it to root only when attachToRoot is true, and returns
    // the binding for its root view.
    return ViewDataBinding.<TrayItemBinding>inflateInternal(inflater, TrayLayouts.trayItem, root, attachToRoot, component);
  }
}
