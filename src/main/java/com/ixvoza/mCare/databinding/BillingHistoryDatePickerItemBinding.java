/*
 * Gives typed access to a billing-history date field, inflated from
 * mva10_billing_history_date_picker_item. The field is a Material TextInputLayout with a
 * TextInputEditText inside it. No binding variable is declared, so callers read and set the date
 * through these two references.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.R;

public abstract class BillingHistoryDatePickerItemBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText dateEditText;

  /**
   * In the concrete binding this input layout is the root view of the inflated layout.
   */
  @NonNull
  public final TextInputLayout dateInputLayout;

  protected BillingHistoryDatePickerItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText dateEditText, TextInputLayout dateInputLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dateEditText = dateEditText;
    this.dateInputLayout = dateInputLayout;
  }

  @NonNull
  public static BillingHistoryDatePickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BillingHistoryDatePickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates by layout resource id and returns the binding registered for that layout.
    return ViewDataBinding.<BillingHistoryDatePickerItemBinding>inflateInternal(inflater, R.layout.mva10_billing_history_date_picker_item, root, attachToRoot, component);
  }
}
