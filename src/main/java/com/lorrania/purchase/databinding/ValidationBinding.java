/*
 * Declares the binding for the PIN validation layout. titleView and pinView are public final
 * fields that the subclass constructor fills, so screen code can reach those two views directly.
 * viewModel holds the PlanValidationViewModel that the subclass's setViewModel stores before it
 * schedules a rebind. The inflate overloads build the binding from PurchaseLayouts.validation
 * through ViewDataBinding.inflateInternal.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.mva10layout.MVA10PinView;
import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel;

@SuppressWarnings("unchecked")
public abstract class ValidationBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final MVA10PinView pinView;

    @Bindable
    protected PlanValidationViewModel viewModel;

    /**
     * _localFieldCount sizes the base class's table of observed slots. The subclass passes 8, with
     * the two views taken from its mapped view array.
     */
    protected ValidationBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                AppCompatTextView titleView,
                                MVA10PinView pinView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.pinView = pinView;
    }

    public abstract void setViewModel(@Nullable PlanValidationViewModel viewModel);

    @NonNull
    public static ValidationBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless one was set, and
        // delegates to the overload that takes a component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ValidationBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot true also adds the inflated view to root. The layout id picks which binding
        // class comes back.
        return ViewDataBinding.<ValidationBinding>inflateInternal(inflater, PurchaseLayouts.validation,
                root, attachToRoot, component);
    }

    @Nullable
    public PlanValidationViewModel getViewModel() {
        return viewModel;
    }
}
