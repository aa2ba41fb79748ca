/*
 * Declares the bindable PlanCharacteristic for the offering detail layout and creates bindings for
 * that layout. Both inflate overloads end in ViewDataBinding.inflateInternal with
 * PurchaseLayouts.offeringDetail. A subclass implements setViewModel: it stores the value in
 * viewModel and schedules the view update. getViewModel only returns the value last stored.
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
public abstract class OfferingDetailBinding extends ViewDataBinding {

    @Bindable
    protected PlanCharacteristic viewModel;

    protected OfferingDetailBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable PlanCharacteristic viewModel);

    @NonNull
    public static OfferingDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with DataBindingUtil's default component, which
        // stays null unless one was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static OfferingDetailBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id picks the concrete binding class. With attachToRoot true, the inflated
        // view is also added to root.
        return ViewDataBinding.<OfferingDetailBinding>inflateInternal(inflater, PurchaseLayouts.offeringDetail,
                root, attachToRoot, component);
    }

    @Nullable
    public PlanCharacteristic getViewModel() {
        return viewModel;
    }
}
