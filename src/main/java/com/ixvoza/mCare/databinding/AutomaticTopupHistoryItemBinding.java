/*
 * Holds typed references to the four text views of one automatic top-up history row and declares
 * the historyItem variable that feeds them. The static inflate methods load the
 * mva10_automatic_topup_history_item layout through ViewDataBinding.inflateInternal, which returns
 * the concrete binding. Callers then pass a PaymentTransactionHistoryItem to setHistoryItem, and
 * the texts are filled on the next rebind.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.model.responses.PaymentTransactionHistoryItem;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;

public abstract class AutomaticTopupHistoryItemBinding extends ViewDataBinding {
  @NonNull
  public final MCareTextView creditCardText;

  @NonNull
  public final MCareTextView dateText;

  @NonNull
  public final MCareTextView msisdnText;

  @NonNull
  public final MCareTextView valueText;

  /**
   * Holds the last value passed to setHistoryItem. A null value makes the concrete binding pass
   * null text to every view.
   */
  @Bindable
  protected PaymentTransactionHistoryItem historyItem;

  /**
   * The icon view is accepted here but not stored in a field, so this class gives callers no
   * reference to it.
   */
  protected AutomaticTopupHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MCareTextView creditCardText, MCareTextView dateText, MCareImageView icon, MCareTextView msisdnText,
      MCareTextView valueText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.creditCardText = creditCardText;
    this.dateText = dateText;
    this.msisdnText = msisdnText;
    this.valueText = valueText;
  }

  /**
   * The concrete binding stores the item, raises dirty bit 0x1 and requests a rebind.
   */
  public abstract void setHistoryItem(@Nullable PaymentTransactionHistoryItem historyItem);

  @NonNull
  public static AutomaticTopupHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AutomaticTopupHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AutomaticTopupHistoryItemBinding>inflateInternal(inflater, R.layout.mva10_automatic_topup_history_item, root, attachToRoot, component);
  }
}
