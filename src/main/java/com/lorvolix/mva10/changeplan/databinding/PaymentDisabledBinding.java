/*
 * Base binding for the payment disabled layout: it keeps the title view and the bindable payment
 * method list, and leaves setPaymentMethods to PaymentDisabledBindingImpl. inflate inflates
 * LayoutIds.PAYMENT_DISABLED_LAYOUT and casts the framework's result to this type.
 */
package com.lorvolix.mva10.changeplan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.purchase.ui.widget.ExpandableLayout;
import com.lorvolix.mva10.changeplan.LayoutIds;
import com.lorvolix.mva10.changeplan.ui.PaymentMethod;

import java.util.List;

public abstract class PaymentDisabledBinding extends ViewDataBinding {
  @NonNull
  public final MaterialTextView titleView;

  @Bindable
  protected List<PaymentMethod> mPaymentMethods;

  /**
   * The implementation passes 0 local fields along with the views it mapped.
   */
  protected PaymentDisabledBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExpandableLayout expandableLayout, MaterialTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
  }

  public abstract void setPaymentMethods(@Nullable List<PaymentMethod> paymentMethods);

  @NonNull
  public static PaymentDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PaymentDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The mapper registered for this layout id builds PaymentDisabledBindingImpl, which this cast
    // relies on.
    return (PaymentDisabledBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.PAYMENT_DISABLED_LAYOUT, root, attachToRoot, component);
  }

  @Nullable
  public List<PaymentMethod> getPaymentMethods() {
    // Null until a list is set.
    return mPaymentMethods;
  }
}
