/*
 * Binds one int, visibilityValue, to the visibility of the root LinearLayout. setVisibilityValue
 * stores the value, sets bit 0x1 and requests a rebind; invalidateAll sets bit 0x2.
 * executeBindings takes and clears the bits under the lock and applies the visibility when either
 * bit is set. Nothing is observed, so field-change callbacks never cause work.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.BR2;

public class LinearVisibilityBinding extends VisibilityBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray viewIdsArray = null;

    private long dirtyFlags = -1L;

    @NonNull
    private final LinearLayout visibilityTarget;

    public LinearVisibilityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot, with no includes and no ID-only views: slot 0 is the root itself.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includedLayouts, viewIdsArray));
    }

    private LinearVisibilityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0, since no observable is registered.
        super(bindingComponent, root, 0);

        visibilityTarget = ((LinearLayout) bindings[0]);
        this.visibilityTarget.setTag(null);

        setRootTag(root);
        // Schedules the first bind, so the initial visibilityValue (0, which is View.VISIBLE) is
        // applied even if no setter is called.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int visibilityValue = this.visibilityValue;

        // 0x3 covers both a new value (0x1) and a full invalidate (0x2).
        if ((dirtyFlags & 0x3) != 0) {

            this.visibilityTarget.setVisibility(visibilityValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replacing the bits with 0x2 still triggers the apply step, because the 0x3 mask
            // covers it.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns false for any ID other than visibilityValue.
        if (BR2.visibilityValue == variableId) {
            setVisibilityValue((Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVisibilityValue(int VisibilityValue) {

        this.visibilityValue = VisibilityValue;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(BR2.visibilityValue);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because this binding registers no observables.
        return false;
    }
}
