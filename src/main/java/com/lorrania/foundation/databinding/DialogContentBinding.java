/*
 * Keeps references to the close icon, icon, message and title views of a dialog layout, plus the
 * bound DialogViewModel, which a subclass sets and reads when rebinding.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.dialog.DialogViewModel;

public abstract class DialogContentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  /**
   * Null until the subclass setter runs; a rebind in that state pushes empty text and zero
   * resource ids.
   */
  @Bindable
  protected DialogViewModel mDialog;

  protected DialogContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeIcon, ImageView icon, TextView message, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeIcon = closeIcon;
    this.icon = icon;
    this.message = message;
    this.title = title;
  }
}
