package com.lorvolix.mva10.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.foundation.LayoutIds;
import com.lorvolix.mva10.foundation.ui.spinneroverlay.SpinnerOverlayState;

/**
 * Binding for the spinner overlay layout. It has no public view fields, only the bindable spinner
 * state.
 */
public abstract class SpinnerOverlayBinding extends ViewDataBinding {
    /**
     * Set through setSpinnerState and read by the implementation on each binding pass.
     */
    @Bindable
    protected SpinnerOverlayState spinnerState;

    /**
     * The subclass passes 0 local fields, because the state object is never observed.
     */
    protected SpinnerOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Nullable
    public SpinnerOverlayState getSpinnerState() {
        return spinnerState;
    }

    /**
     * Inflates the layout described by the binding.
     *
     * @param inflater  The {@link LayoutInflater} used to inflate the
     *                  view hierarchy.
     * @param container An optional parent {@link ViewGroup} for the
     *                  inflated view hierarchy.
     * @param attachToParent Whether to attach the root of the view
     *                       hierarchy to the parent {@code container}.
     * @return The binding of the inflated layout.
     */
    @NonNull
    public static SpinnerOverlayBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup container, boolean attachToParent) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the layout described by the binding.
     *
     * @param inflater  The {@link LayoutInflater} used to inflate the
     *                  view hierarchy.
     * @param container An optional parent {@link ViewGroup} for the
     *                  inflated view hierarchy.
     * @param attachToParent Whether to attach the root of the view
     *                       hierarchy to the parent {@code container}.
     * @param component The binding component to inflate with.
     * @return The binding of the inflated layout.
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @Deprecated
    @NonNull
    public static SpinnerOverlayBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup container, boolean attachToParent,
                                                @Nullable Object component) {
        // LayoutIds.spinner_overlay must inflate to this binding type, because the result is cast
        // to SpinnerOverlayBinding.
        return ViewDataBinding.<SpinnerOverlayBinding>inflateInternal(inflater, LayoutIds.spinner_overlay, container, attachToParent, component);
    }

    /**
     * Null is allowed. It binds a null message with visibility 0, which is View.VISIBLE.
     */
    public abstract void setSpinnerState(@Nullable SpinnerOverlayState spinnerState);
}
