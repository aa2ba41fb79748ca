/*
 * Exposes typed references to the views of one automatic top-up card, such as its status icon,
 * status switch, texts, body list and the card itself. It also declares the AutomaticTopup item
 * that drives them. inflate loads mva10_automatic_topup_item and returns the concrete binding,
 * after which setItem supplies the data for the next rebind.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.AutomaticTopup;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareSwitch;
import com.ixvoza.mCare.ui.base.MCareTextView;

public abstract class AutomaticTopupItemBinding2 extends ViewDataBinding {
  @NonNull
  public final MCareTextView editText;

  @NonNull
  public final View separator;

  @NonNull
  public final MCareImageView iconImage;

  @NonNull
  public final FrameLayout statusIconContainer;

  @NonNull
  public final MCareTextView statusText;

  /**
   * The concrete binding sets both the enabled and the checked state of this one switch from the
   * item's status.
   */
  @NonNull
  public final MCareSwitch statusSwitch;

  @NonNull
  public final MCareTextView amountText;

  @NonNull
  public final MCareTextView msisdnText;

  /**
   * The concrete binding fills this list from the item's body list of GenericText entries.
   */
  @NonNull
  public final RecyclerView bodyList;

  @NonNull
  public final CardView cardView;

  /**
   * Holds the last value given to setItem. A null value makes the concrete binding hand null
   * msisdn, status and body to every adapter.
   */
  @Bindable
  protected AutomaticTopup item;

  /**
   * dynamicContentLayout and itemIcon are received but not kept in fields, so this class gives
   * callers no reference to them.
   */
  protected AutomaticTopupItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout dynamicContentLayout, MCareTextView editText, MCareImageView itemIcon,
      View separator, MCareImageView iconImage, FrameLayout statusIconContainer,
      MCareTextView statusText, MCareSwitch statusSwitch, MCareTextView amountText,
      MCareTextView msisdnText, RecyclerView bodyList, CardView cardView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
    this.separator = separator;
    this.iconImage = iconImage;
    this.statusIconContainer = statusIconContainer;
    this.statusText = statusText;
    this.statusSwitch = statusSwitch;
    this.amountText = amountText;
    this.msisdnText = msisdnText;
    this.bodyList = bodyList;
    this.cardView = cardView;
  }

  public abstract void setItem(@Nullable AutomaticTopup item);

  @NonNull
  public static AutomaticTopupItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AutomaticTopupItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates by layout resource id and returns the binding the library registers for that
    // layout, typed as this class.
    return ViewDataBinding.<AutomaticTopupItemBinding2>inflateInternal(inflater, R.layout.mva10_automatic_topup_item, root, attachToRoot, component);
  }
}
