/*
 * Abstract view binding for the change-plan offering content layout: it holds three views from
 * that layout and the bindable offering view model, and creates instances through the data binding
 * library's inflation. A concrete subclass stores the model and triggers rebinding in
 * setChangePlanOffering. getChangePlanOffering only returns whatever was last stored.
 */
package com.lorrania.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.R;
import com.lorrania.purchase.ui.changeplan.offering.OfferingViewModel;

public abstract class ChangePlanOfferingBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.FrameLayout contentFrame;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton checkNextButton;
    @NonNull
    public final LinearLayout offeringsContainer;

    @Bindable
    protected OfferingViewModel changePlanOffering;

    protected ChangePlanOfferingBinding(Object bindingComponent, View root, int localFieldCount, android.widget.FrameLayout contentFrame, androidx.appcompat.widget.AppCompatButton checkNextButton, LinearLayout offeringsContainer) {
        super(bindingComponent, root, localFieldCount);
        this.contentFrame = contentFrame;
        this.checkNextButton = checkNextButton;
        this.offeringsContainer = offeringsContainer;
    }

    public abstract void setChangePlanOffering(@Nullable OfferingViewModel viewModel);

    @NonNull
    public static ChangePlanOfferingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component, so binding adapters resolve the same way as for
        // other layouts inflated without one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ChangePlanOfferingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library picks the concrete binding class registered for
        // R.layout.fragment_change_plan_offering_content; with attachToRoot false, root only
        // supplies layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_change_plan_offering_content, root, attachToRoot, component);
    }

    @Nullable
    public OfferingViewModel getChangePlanOffering() {
        return changePlanOffering;
    }
}
