/*
 * Binds a SpinnerOverlayState's text and visibility onto the single text view of the spinner
 * overlay. setSpinnerState stores the state, sets a dirty bit and requests a rebind;
 * executeBindings then reads and clears the flags under a lock and copies getText() and
 * getVisibility() to the text view. The state is not registered as an observable, so changes made
 * inside an existing state object reach the view only when setSpinnerState is called again.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorvolix.mva10.foundation.BindingVariables;
import com.lorvolix.mva10.foundation.ui.spinneroverlay.SpinnerOverlayState;

public class SpinnerOverlayBindingImpl extends SpinnerOverlayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = null;
    private long mDirtyFlags;
    private final AppCompatTextView mboundView1;
    private final ConstraintLayout rootLayout;

    public SpinnerOverlayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns two slots: slot 0 holds the root ConstraintLayout and slot 1 the
        // text view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }

    private SpinnerOverlayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        this.rootLayout = constraintLayout;
        constraintLayout.setTag(null);
        AppCompatTextView appCompatTextView = (AppCompatTextView) bindings[1];
        this.mboundView1 = appCompatTextView;
        appCompatTextView.setTag(null);
        setRootTag(root);
        // Sets bit 1 and requests a rebind, so the text view starts with null text and visibility
        // 0, View.VISIBLE, until a state is set.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable maps onto spinnerState; any other id returns false.
        if (BindingVariables.viewModel != variableId) {
            return false;
        }
        setSpinnerState((SpinnerOverlayState)variable);
        return true;
    }

    @Override // com.lorvolix.mva10.foundation.databinding.SpinnerOverlayBinding
    public void setSpinnerState(SpinnerOverlayState spinnerState2) {
        this.spinnerState = spinnerState2;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        int spinnerStateMVisible;
        int spinnerStateMVisible2;
        long mDirtyFlagsTemp;
        synchronized (this) {
            mDirtyFlagsTemp = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SpinnerOverlayState spinnerState2 = this.spinnerState;
        String string = null;
        // Either bit 0 from setSpinnerState or bit 1 from invalidateAll triggers a full rebind; a
        // null state clears the text and sets visibility 0, View.VISIBLE.
        if ((mDirtyFlagsTemp & 3) != 0) {
            if (spinnerState2 != null) {
                string = spinnerState2.getText();
                spinnerStateMVisible2 = spinnerState2.getVisibility();
            } else {
                spinnerStateMVisible2 = 0;
            }
            spinnerStateMVisible = spinnerStateMVisible2;
        } else {
            spinnerStateMVisible = 0;
        }
        if ((mDirtyFlagsTemp & 3) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, string);
            this.mboundView1.setVisibility(spinnerStateMVisible);
        }
    }
}
