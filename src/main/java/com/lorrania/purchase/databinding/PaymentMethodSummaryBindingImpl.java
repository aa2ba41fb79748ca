/*
 * Fills the payment method summary card with three fixed localized texts, the name, title and
 * description, each looked up by a constant key. With no variables and no observed fields, the
 * only dirty bit is 0x1, and only invalidateAll sets it. So the texts are bound on the first pass
 * and again only after another invalidateAll.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.purchase.PurchaseIds;

public class PaymentMethodSummaryBindingImpl extends PaymentMethodSummaryBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The icon is found by view id and placed in slot 4 of the five slots; slots 0 to 3 hold
        // the root layout, title, name and description.
        sViewsWithIds.put(PurchaseIds.paymentMethodIcon, 4);
    }
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final MaterialTextView titleView;
    @NonNull
    private final MaterialTextView descriptionView;
    // pending-change bits; all set until the first binding pass
    private long mDirtyFlags = 0xffffffffffffffffL;

    public PaymentMethodSummaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PaymentMethodSummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 (the icon) and slot 2 (the name) go to the base constructor, which keeps
        // nameView, so its tag can be reset on the next line.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.google.android.material.textview.MaterialTextView) bindings[2]
            );
        this.nameView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (com.google.android.material.textview.MaterialTextView) bindings[1];
        this.titleView.setTag(null);
        this.descriptionView = (com.google.android.material.textview.MaterialTextView) bindings[3];
        this.descriptionView.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no variables, so the id and value are ignored and true is returned for any
        // call.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bit is cleared under the lock before binding, so an invalidateAll that runs
            // during this pass is kept for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All three texts share one bit, so they are rebound together, each with null as its
        // argument list.
        if ((dirtyFlags & 0x1L) != 0) {
            com.lorrania.foundation.localization.TextByKeyBindingAdapter.bindTextByKey(this.nameView, "purchase_change_plan_summary_active_payment_method_name", null);
            com.lorrania.foundation.localization.TextByKeyBindingAdapter.bindTextByKey(this.titleView, "purchase_change_plan_summary_active_payment_method_title", null);
            com.lorrania.foundation.localization.TextByKeyBindingAdapter.bindTextByKey(this.descriptionView, "purchase_change_plan_summary_active_payment_method_description", null);
        }
    }
}
