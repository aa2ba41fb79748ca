/*
 * Exposes the payment method summary card's name text view and builds the card from
 * PurchaseLayouts.paymentMethodSummary. The three-argument inflate hands the default binding
 * component to the four-argument form. That form calls inflateInternal and casts the result to
 * this type. No bindable variables are declared here.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.purchase.PurchaseLayouts;

public abstract class PaymentMethodSummaryBindingBase extends ViewDataBinding {
    @NonNull
    public final MaterialTextView nameView;

    protected PaymentMethodSummaryBindingBase(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView iconView, MaterialTextView nameView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameView = nameView;
    }

    @NonNull
    public static PaymentMethodSummaryBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PaymentMethodSummaryBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only if this layout binds to a subclass of this type.
        return (PaymentMethodSummaryBindingBase)ViewDataBinding.<PaymentMethodSummaryBindingBase>inflateInternal(inflater, PurchaseLayouts.paymentMethodSummary, root, attachToRoot, component);
    }
}
