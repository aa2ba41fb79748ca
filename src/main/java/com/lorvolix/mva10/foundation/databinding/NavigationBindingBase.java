/*
 * Abstract base holding the scrollable layout view of the navigation binding;
 * ActivityMva10NavigationBinding supplies it from its mapped bindings array, and the final field
 * is set once in the constructor.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.foundation.ui.mva10layout.Mva10ScrollableLayout;

public abstract class NavigationBindingBase extends ViewDataBinding
{
    @NonNull
    public final Mva10ScrollableLayout scrollableLayout;
    
    protected NavigationBindingBase(final Object bindingComponent, final View root, final int localFieldCount, final Mva10ScrollableLayout scrollableLayout) {
        super(bindingComponent, root, localFieldCount);
        this.scrollableLayout = scrollableLayout;
    }
}
