/*
 * Exposes typed references to the views of a bottom-sheet confirmation dialog, including its icon,
 * title, subtitle, message, close image and positive and negative buttons. It also declares the
 * ConfirmationDialogViewModel those views are bound to. inflate loads
 * mva10_confirmation_bottom_sheet_dialog_fragment and returns the concrete binding. Callers then
 * pass a model through setModel.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogViewModel;

public abstract class ConfirmationBottomSheetDialogFragmentBinding extends ViewDataBinding {
  @NonNull
  public final View overlay;

  @NonNull
  public final View backdrop;

  @NonNull
  public final FrameLayout dialogContainer;

  @NonNull
  public final MCareImageView iconImage;

  @NonNull
  public final MCareTextView titleText;

  @NonNull
  public final MCareImageView closeImage;

  @NonNull
  public final MCareButton positiveButton;

  @NonNull
  public final MCareButton negativeButton;

  @NonNull
  public final MCareTextView messageText;

  @NonNull
  public final MCareTextView subtitleText;

  /**
   * Holds the last model passed to setModel. How the model reaches the views is decided by the
   * concrete binding.
   */
  @Bindable
  protected ConfirmationDialogViewModel model;

  /**
   * All ten views are kept in fields, assigned in the same order as the parameters.
   */
  protected ConfirmationBottomSheetDialogFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View overlay, View backdrop, FrameLayout dialogContainer,
      MCareImageView iconImage, MCareTextView titleText, MCareImageView closeImage,
      MCareButton positiveButton, MCareButton negativeButton, MCareTextView messageText,
      MCareTextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.overlay = overlay;
    this.backdrop = backdrop;
    this.dialogContainer = dialogContainer;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.closeImage = closeImage;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.messageText = messageText;
    this.subtitleText = subtitleText;
  }

  public abstract void setModel(@Nullable ConfirmationDialogViewModel model);

  @NonNull
  public static ConfirmationBottomSheetDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component. The four-argument form it calls is
    // marked deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ConfirmationBottomSheetDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates by layout resource id and returns the binding registered for that layout, typed as
    // this class.
    return ViewDataBinding.<ConfirmationBottomSheetDialogFragmentBinding>inflateInternal(inflater, R.layout.mva10_confirmation_bottom_sheet_dialog_fragment, root, attachToRoot, component);
  }
}
