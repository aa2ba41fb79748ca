/*
 * Binds the payment disabled layout: three text views get fixed text keys and a RecyclerView gets
 * the payment method list through SummaryPaymentMethodsAdapter. Setters and invalidateAll only set
 * bits in mDirtyFlags and request a rebind; executeBindings later takes and clears the bits under
 * the lock and updates the views they cover. Bit 1 means a full pass that also writes the static
 * texts, bit 0 a new payment method list.
 */
package com.lorvolix.mva10.changeplan.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.purchase.ui.widget.ExpandableLayout;
import com.lorrania.purchase.utils.BindingAdapters;
import com.lorvolix.mva10.changeplan.BindingIds;
import com.lorvolix.mva10.changeplan.ViewIds;
import com.lorvolix.mva10.changeplan.ui.PaymentMethod;
import com.lorvolix.mva10.changeplan.ui.SummaryPaymentMethodsAdapter;

import java.util.List;

public class PaymentDisabledBindingImpl extends PaymentDisabledBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The one view found by id rather than by tag fills binding slot 5, which is passed up as
        // the expandable layout.
        sViewsWithIds.put(ViewIds.EXPANDABLE_LAYOUT_ID, 5);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final AppCompatTextView shortDescriptionView;
    @NonNull
    private final RecyclerView methodsList;
    @NonNull
    private final AppCompatTextView directDebitView;

    public PaymentDisabledBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                      @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PaymentDisabledBindingImpl(DataBindingComponent bindingComponent, View root,
                                       Object[] bindings) {
        super(bindingComponent, root, 0
                , (ExpandableLayout) bindings[5]
                , (MaterialTextView) bindings[1]
        );
        // Each captured view's tag is cleared after mapping.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.shortDescriptionView = (AppCompatTextView) bindings[2];
        this.shortDescriptionView.setTag(null);
        this.methodsList = (RecyclerView) bindings[3];
        this.methodsList.setTag(null);
        this.directDebitView = (AppCompatTextView) bindings[4];
        this.directDebitView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // Starts with bit 1 so the first pass writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment drops a pending bit 0, which does no harm because bit 1 alone also
            // passes the 0x3 list check.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id returns false and changes nothing.
        if (BindingIds.PAYMENT_METHODS_ID == variableId) {
            setPaymentMethods((List<PaymentMethod>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPaymentMethods(@Nullable List<PaymentMethod> PaymentMethods) {
        // Stores the list, marks bit 0, notifies property observers, and schedules the rebind that
        // applies it.
        this.mPaymentMethods = PaymentMethods;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.PAYMENT_METHODS_ID);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never cause a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing together under the lock means a setter called during the pass
            // marks the next pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        List<PaymentMethod> paymentMethods = mPaymentMethods;

        // Static texts are written only on a full pass; a list change alone, flags 0x1, skips
        // them.
        if ((dirtyFlags & 0x2L) != 0) {
            BindingAdapters.bindTextKeyAsHtml(this.shortDescriptionView, "purchase_change_plan_summary_available_payment_methods_options_short_description");
            BindingAdapters.bindTextKeyAsHtml(this.directDebitView, "purchase_change_plan_summary_available_payment_methods_direct_debit_alternative_description");
            BindingAdapters.bindUnderlineText(this.titleView, "purchase_change_plan_summary_available_payment_methods_button", null);
        }
        // Example: setPaymentMethods leaves 0x1, and 0x1 & 0x3 is nonzero, so the list is pushed;
        // invalidateAll's 0x2 matches too.
        if ((dirtyFlags & 0x3L) != 0) {
            SummaryPaymentMethodsAdapter.setPaymentMethods(this.methodsList, paymentMethods);
        }
    }

    // dirty flags: bit 0 = paymentMethods changed, bit 1 = full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
