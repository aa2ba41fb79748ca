/*
 * Keeps the visibility of a ShimmerFrameLayout, the layout's only view and its root, in step with
 * the int visibilityValue inherited from LoadingContentBinding. setVisibilityValue, directly or
 * through setVariable, stores the number and sets bit 0x1; invalidateAll sets bit 0x2.
 * executeBindings, run later by the base class, copies and clears the bits under the lock and
 * calls setVisibility when either bit was set. Nothing observable is registered, so only these
 * calls lead to a rebind.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorrania.purchase.BR2;

@SuppressWarnings("unchecked")
public class ShimmerLayoutBinding extends LoadingContentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final ShimmerFrameLayout mShimmerView;

    public ShimmerLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings looks for one view. Index 0 is the root, and it must be a ShimmerFrameLayout
        // or the cast in the next constructor fails.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ShimmerLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mShimmerView = (ShimmerFrameLayout) bindings[0];
        this.mShimmerView.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so the shimmer takes the current visibilityValue even if no
        // setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR2.visibilityValue == variableId) {
            // The Object is unboxed to int, so only a non-null Integer works here. A null value
            // throws NullPointerException.
            setVisibilityValue((int) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVisibilityValue(int Value) {
        this.visibilityValue = Value;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on the binding are told under BR2.visibilityValue. The view itself changes
        // only when the scheduled rebind runs.
        notifyPropertyChanged(BR2.visibilityValue);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        int visibilityValue = this.visibilityValue;

        if ((dirtyFlags & 0x3L) != 0) {

            // The int goes straight to setVisibility, which expects View.VISIBLE, View.INVISIBLE
            // or View.GONE.
            this.mShimmerView.setVisibility(visibilityValue);
        }
    }

}
