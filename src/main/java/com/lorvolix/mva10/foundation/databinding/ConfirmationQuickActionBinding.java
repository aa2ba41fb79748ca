/*
 * Abstract base for the confirmation quick-action layout binding: it exposes the rootLayout view
 * and the bindable model, and its static inflate methods inflate layoutConfirmationQuickAction
 * through ViewDataBinding.inflateInternal. The object returned is the one
 * DataBinderMapperImpl.getDataBinder builds for that layout, a ConfirmationQuickActionBindingImpl,
 * which implements setModel.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.foundation.LayoutIds;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionViewModel;

public abstract class ConfirmationQuickActionBinding extends ViewDataBinding
{
    @NonNull
    public final FrameLayout rootLayout;
    /**
     * Written only through setModel in the subclass, which also schedules the rebind; getModel
     * returns it as is, possibly null.
     */
    @Bindable
    protected ConfirmationQuickActionViewModel model;
    
    protected ConfirmationQuickActionBinding(final Object bindingComponent, final View root, final int localFieldCount, final FrameLayout rootLayout) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
    }

    @Nullable
    public ConfirmationQuickActionViewModel getModel() {
        return model;
    }
    
    @NonNull
    public static ConfirmationQuickActionBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    @NonNull
    public static ConfirmationQuickActionBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object component) {
        // The root of the inflated layout must carry the tag checked in DataBinderMapperImpl,
        // otherwise getDataBinder throws.
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.layoutConfirmationQuickAction, root, attachToRoot, component);
    }
    
    public abstract void setModel(@Nullable final ConfirmationQuickActionViewModel p0);
}
