/*
 * Concrete binding for the body item: setItem stores a GenericText, marks it dirty and requests a
 * rebind, and executeBindings later passes the stored item to
 * CustomBindingAdapters.bindGenericText for the text view. Two dirty bits drive this: 0x1 for a
 * new item and 0x2 set by invalidateAll, so either one rebinds the text. The flags are only
 * changed and read inside synchronized blocks, so a setter on another thread and a pending bind do
 * not lose an update.
 */
package com.ixvoza.mCare.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AutomaticTopupBodyItemBindingImpl extends AutomaticTopupBodyItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final android.util.SparseIntArray VIEW_IDS = null;
    private long mDirtyFlags = -1L;

    public AutomaticTopupBodyItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has one bound view, so mapBindings fills a one-slot array whose index 0 is
        // the text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, INCLUDES, VIEW_IDS));
    }
    private AutomaticTopupBodyItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[0]
            );
        this.text.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Variable id 20 is the only one this layout accepts; any other id returns false so the
        // caller knows it was not set.
        if (20 == variableId) {
            setItem((com.ixvoza.mCare.model.GenericText) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.ixvoza.mCare.model.GenericText Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock: a setItem arriving while binding runs sets a fresh
            // bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ixvoza.mCare.model.GenericText item = mItem;

        // Mask 0x3 is 0x1|0x2, so a new item or a full invalidation reaches this call; a null item
        // is passed on as is.
        if ((dirtyFlags & 0x3L) != 0) {

            com.ixvoza.mCare.ui.custom.CustomBindingAdapters.bindGenericText(this.text, item);
        }
    }
}
