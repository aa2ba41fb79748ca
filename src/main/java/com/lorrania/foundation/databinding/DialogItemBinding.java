/*
 * Holds the close icon, title, icon and message views of a dialog item layout, plus the bound
 * DialogViewModel. The subclass assigns the model and copies its values into these views.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.dialog.DialogViewModel;

public abstract class DialogItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  /**
   * May be null, in which case the subclass binds empty text and zero resource ids.
   */
  @Bindable
  protected DialogViewModel mDialog;

  protected DialogItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeIcon, TextView title, ImageView icon, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeIcon = closeIcon;
    this.title = title;
    this.icon = icon;
    this.message = message;
  }
}
