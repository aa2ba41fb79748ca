/*
 * Declares the bindable PlanCharacteristic for the offering item layout and provides the static
 * inflate entry points. Both overloads reach ViewDataBinding.inflateInternal with
 * PurchaseLayouts.offeringItem. setViewModel is left abstract; its implementation stores the value
 * into viewModel and schedules the rebind. getViewModel only reads that field back.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic;

@SuppressWarnings("unchecked")
public abstract class OfferingItemBinding extends ViewDataBinding {

    @Bindable
    protected PlanCharacteristic viewModel;

    protected OfferingItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable PlanCharacteristic viewModel);

    @NonNull
    public static OfferingItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless one was set, and
        // delegates to the overload that takes a component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OfferingItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The binding class returned is the one registered for this layout id. attachToRoot true
        // also adds the new view to root.
        return ViewDataBinding.<OfferingItemBinding>inflateInternal(inflater, PurchaseLayouts.offeringItem,
                root, attachToRoot, component);
    }

    @Nullable
    public PlanCharacteristic getViewModel() {
        return viewModel;
    }
}
