/*
 * Binds the navigation activity layout, whose single mapped view, its root, becomes the
 * Mva10ScrollableLayout kept by NavigationBindingBase. It declares no variables and observes no
 * fields: setVariable accepts every id without storing anything, and executeBindings only clears
 * the dirty flags, so a rebind leaves the views as they were inflated.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.foundation.ui.mva10layout.Mva10ScrollableLayout;

public class ActivityMva10NavigationBinding extends NavigationBindingBase
{
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    
    public ActivityMva10NavigationBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // One binding slot: mapBindings puts the root in index 0, which the private constructor
        // casts to Mva10ScrollableLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, ActivityMva10NavigationBinding.sIncludes, ActivityMva10NavigationBinding.sViewsWithIds));
    }
    
    private ActivityMva10NavigationBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0, (Mva10ScrollableLayout)bindings[0]);
        this.mDirtyFlags = -1L;
        // Clears the layout's lookup tag before setRootTag attaches this binding to root.
        this.scrollableLayout.setTag((Object)null);
        this.setRootTag(root);
        // Overwrites the -1 set above with flag 1 and schedules the first pass.
        this.invalidateAll();
    }
    
    @Override
    protected void executeBindings() {
        // Flags are cleared under the lock so hasPendingBindings reports false once a pass has
        // run.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Returns true for any id, whereas the other bindings here return false for ids they do
        // not handle.
        return true;
    }
}
