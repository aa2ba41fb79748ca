/*
 * Binding for a search field layout: a ConstraintLayout root holding an input layout, its edit
 * text and a clear icon, all three found by view id. No observable slots are registered, so
 * onFieldChange always reports no change, and only invalidateAll marks the binding as pending.
 * executeBindings clears the flags without writing to any view.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorrania.foundation.BR2;
import com.lorrania.foundation.Ids;
import com.lorrania.foundation.ui.search.SearchState;

public class SearchBinding extends TextInputBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        includedLayouts = null;
        sViewsWithIds = new SparseIntArray();
        // These fill slots 1 to 3 of the 4-slot array by id; slot 0 is the tagged root.
        sViewsWithIds.put(Ids.searchInputLayout, 1);
        sViewsWithIds.put(Ids.searchInput, 2);
        sViewsWithIds.put(Ids.searchClear, 3);
    }

    @NonNull
    private final ConstraintLayout root;
    private long dirtyFlags = -1L;

    public SearchBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, includedLayouts, sViewsWithIds));
    }



    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    /**
     * Stores nothing, so setVariable still returns true for BR2.viewModel while the views stay as
     * they are.
     */
    public void setSearchViewModel(@Nullable SearchState item) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The field count passed to the superclass is 0, so there is no slot to dispatch.
        return false;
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
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        if (BR2.viewModel == variableId) {
            setSearchViewModel((SearchState) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private SearchBinding(DataBindingComponent component, View view, Object[] bindings) {
        // The superclass receives the clear icon (slot 3), then the input layout (slot 1), then
        // the edit text (slot 2).
        super(component, view, 0, (ImageView) bindings[3], (TextInputLayout) bindings[1], (TextInputEditText) bindings[2]);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
