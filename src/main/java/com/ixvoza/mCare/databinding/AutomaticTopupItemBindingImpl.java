/*
 * Concrete binding for the automatic top-up item, which has no bound variables: it only locates
 * the root layout and the msisdn text view and keeps a dirty flag. invalidateAll sets bit 0x1 and
 * requests a rebind; executeBindings has no expressions to evaluate, so it just clears the flag,
 * after which hasPendingBindings reports false.
 */
package com.ixvoza.mCare.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;

public class AutomaticTopupItemBindingImpl extends AutomaticTopupItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final android.util.SparseIntArray VIEW_IDS = new android.util.SparseIntArray();
    static {
        // The msisdn view is found by its resource id rather than a binding tag and stored at
        // index 1 of the array mapBindings fills.
        VIEW_IDS.put(R.id.automatic_topup_item_msisdn, 1);
    }
    private long mDirtyFlags = -1L;

    public AutomaticTopupItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: index 0 is the root layout and index 1 the msisdn view from VIEW_IDS.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, INCLUDES, VIEW_IDS));
    }
    private AutomaticTopupItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[0]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[1]
            );
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
