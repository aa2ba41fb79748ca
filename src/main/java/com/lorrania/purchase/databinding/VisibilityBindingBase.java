/*
 * Abstract base for bindings driven by one bindable int, visibilityValue. Subclasses implement the
 * setter and apply the value to their view.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class VisibilityBindingBase extends ViewDataBinding {

    @Bindable
    protected int visibilityValue;

    protected VisibilityBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setVisibilityValue(int visibilityValue);
}
