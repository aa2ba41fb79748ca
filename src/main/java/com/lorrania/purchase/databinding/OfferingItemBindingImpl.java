/*
 * Shows one PlanCharacteristic as an icon plus a text inside a LinearLayout. setViewModel sets
 * dirty bit 0x1 and invalidateAll sets 0x2; the base class later calls executeBindings. That
 * method takes and clears the bits under the lock, reads icon and description, and writes them
 * through ChangePlanBindingAdapters and TextViewBindingAdapter. Nothing inside the
 * PlanCharacteristic is observed. Updates to it reach the views only when setViewModel or
 * invalidateAll runs again.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.BR2;

@SuppressWarnings("unchecked")
public class OfferingItemBindingImpl extends OfferingItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * The -1 start value keeps every bit set until invalidateAll in the constructor overwrites it
     * with 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mRoot;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mIconView;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mTitleView;

    public OfferingItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns the three views in a fixed order: the root at 0, the icon at 1 and
        // the title at 2. The casts below rely on that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private OfferingItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing zero local fields means no observable slots are kept.
        super(bindingComponent, root, 0
        );
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mIconView = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.mIconView.setTag(null);
        this.mTitleView = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mTitleView.setTag(null);
        // Ties this binding to its root so DataBindingUtil.getBinding on that view returns it.
        setRootTag(root);
        // The first bind is scheduled here. Without a view model it still runs and hands null to
        // both adapters.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, so the -1 start value becomes just the full-refresh bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A nonzero value means some change has not been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the planCharacteristic id is accepted. Other ids return false so the caller knows
        // the layout lacks that variable. A value that is not a PlanCharacteristic throws
        // ClassCastException.
        if (BR2.planCharacteristic == variableId) {
            setViewModel((com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Binding listeners are notified under BR2.planCharacteristic, and requestRebind schedules
        // executeBindings for later.
        notifyPropertyChanged(BR2.planCharacteristic);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No slots exist, so every field change returns false.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing in one locked step lets a setViewModel that arrives mid-pass
            // set a new bit and trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelIcon = null;
        java.lang.String viewModelDescription = null;
        com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic viewModel = this.viewModel;

        // Either 0x1 (new view model) or 0x2 (full refresh) causes both values to be reread.
        if ((dirtyFlags & 0x3L) != 0) {





                // A null view model leaves both values null, and null is what the adapters get.
                if (viewModel != null) {
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIcon();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Both views are always updated together, under the same mask as the reads.
            com.lorrania.purchase.ui.changeplan.utils.ChangePlanBindingAdapters.bindPlanCharacteristicIcon(this.mIconView, viewModelIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, viewModelDescription);
        }
    }
}
