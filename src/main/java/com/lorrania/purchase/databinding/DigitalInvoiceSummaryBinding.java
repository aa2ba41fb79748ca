/*
 * Binds a fixed digital-invoice summary: a root layout with a title and a description whose text
 * comes from localization keys, with no variables and no observed data. The single dirty bit 0x1
 * is set only by invalidateAll, which the constructor calls, so the texts are written on the first
 * binding pass and again after any later full invalidation.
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
import com.lorrania.foundation.localization.TextByKeyBindingAdapter;
import com.lorrania.purchase.utils.BindingAdapters;

public class DigitalInvoiceSummaryBinding extends EmptyLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds = null;

    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final com.google.android.material.textview.MaterialTextView digitalInvoiceTitle;
    @NonNull
    private final com.google.android.material.textview.MaterialTextView digitalInvoiceDescription;

    /**
     * -1 until the constructor's invalidateAll sets it to 0x1; guarded by synchronized(this)
     * because executeBindings reads and clears it.
     */
    private long dirtyFlags = -1;

    public DigitalInvoiceSummaryBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 3, includes, viewsWithIds));
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            TextByKeyBindingAdapter.bindTextByKey(digitalInvoiceTitle, "purchase_change_plan_summary_digital_invoice_enabled_title", null);
            // The description key is bound as HTML, unlike the title, which uses the plain
            // text-by-key adapter.
            BindingAdapters.bindTextKeyAsHtml(digitalInvoiceDescription, "purchase_change_plan_summary_digital_invoice_enabled_description");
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
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private DigitalInvoiceSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means nothing is observed, so onFieldChange never receives a slot to
        // handle.
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        this.digitalInvoiceTitle = (com.google.android.material.textview.MaterialTextView) bindings[1];
        this.digitalInvoiceTitle.setTag(null);
        this.digitalInvoiceDescription = (com.google.android.material.textview.MaterialTextView) bindings[2];
        this.digitalInvoiceDescription.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports any variable id as set without storing it; executeBindings reads no variable.
        boolean variableSet = true;
        return variableSet;
    }
}
