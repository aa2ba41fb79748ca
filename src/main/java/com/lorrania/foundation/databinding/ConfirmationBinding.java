/*
 * Holds the views of a confirmation layout (two buttons, an icon, a container, a title and a
 * message) as public fields, plus the bound ConfirmationViewModel. A subclass supplies the views
 * through the constructor and manages mConfirmation.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.confirmation.ConfirmationViewModel;

public abstract class ConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  /**
   * The subclass setter writes this and marks it dirty. It is read again on each rebind and on
   * each click, so it may be null at either point.
   */
  @Bindable
  protected ConfirmationViewModel mConfirmation;

  protected ConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button negativeButton, Button positiveButton, ImageView icon, TextView title,
      LinearLayout buttonContainer, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.icon = icon;
    this.title = title;
    this.buttonContainer = buttonContainer;
    this.message = message;
  }
}
