/*
 * Binding for an overflow menu layout rooted in an AccessibleLinearLayout, with a menu container
 * and list found by view id. It keeps the dirty-flag bookkeeping: invalidateAll marks the binding
 * as pending, and executeBindings clears the flags without writing any values to views.
 * setVariable accepts the viewModel id and passes the value to setMenu, whose body is empty.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrania.foundation.BR2;
import com.lorrania.foundation.Ids;
import com.lorrania.foundation.ui.layout.AccessibleLinearLayout;
import com.lorrania.foundation.ui.overflowmenu.OverflowMenuViewModel;

public class OverflowMenuBinding2 extends ConstraintRecyclerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        includedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // Both views are found by id, at slots 1 and 2 of the 3-slot array; slot 0 is the tagged
        // root.
        sViewsWithIds.put(Ids.menuContainer, 1);
        sViewsWithIds.put(Ids.menuList, 2);
    }

    @NonNull
    private final AccessibleLinearLayout layout;
    /**
     * Starts at -1 (every bit set); the constructor's invalidateAll replaces it with 2.
     */
    private long dirtyFlags = -1L;

    public OverflowMenuBinding2(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, includedLayouts, sViewsWithIds));
    }

    /**
     * Sets bit 1, and only for whole-object (BR2._all) changes reported through observable slot 0.
     */
    private boolean onChangeMenu(OverflowMenuViewModel item, int i2) {
        if (i2 != BR2._all) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all this pass does, so hasPendingBindings returns false afterwards
        // until invalidateAll or onChangeMenu sets a bit again.
        synchronized (this) {
            dirtyFlags = 0L;
        }

    }

    public void setMenu(@Nullable OverflowMenuViewModel item) {
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeMenu((OverflowMenuViewModel) object, fieldId);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        if (BR2.viewModel == variableId) {
            setMenu((OverflowMenuViewModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private OverflowMenuBinding2(DataBindingComponent component, View view, Object[] bindings) {
        // bindings[1] and bindings[2] go to the superclass constructor. The 1 is the observable
        // slot count that slot 0 in onFieldChange refers to.
        super(component, view, 1, (ConstraintLayout) bindings[1], (RecyclerView) bindings[2]);
        this.layout = (AccessibleLinearLayout) bindings[0];
        this.layout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
