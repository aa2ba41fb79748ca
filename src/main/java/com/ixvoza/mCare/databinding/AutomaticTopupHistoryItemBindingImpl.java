/*
 * Fills the history row's four text views from a PaymentTransactionHistoryItem, using a dirty-flag
 * bitmask. setHistoryItem stores the item, sets bit 0x1 and requests a rebind, while invalidateAll
 * sets bit 0x2. Later, executeBindings takes and clears the mask under the object lock, reads
 * date, credit card, value and msisdn, and pushes them into the views. mDirtyFlags is the shared
 * mutable state, and every read or write of it after construction is synchronized on this
 * instance.
 */
package com.ixvoza.mCare.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;

public class AutomaticTopupHistoryItemBindingImpl extends AutomaticTopupHistoryItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The icon is found by its id and placed in slot 5 of the bindings array. Slots 1 to 4
        // hold text views found through their view tags, and slot 0 holds the root layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AutomaticTopupHistoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots are needed: the root plus the five views that the private constructor reads
        // from indices 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AutomaticTopupHistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no observable field is tracked, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[2]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[4]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[5]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[1]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[3]
            );
        // These views were located through their tags. Clearing the tags now means later getTag
        // calls on them return null.
        this.creditCardText.setTag(null);
        this.dateText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.msisdnText.setTag(null);
        this.valueText.setTag(null);
        // Records this binding on the root view, so DataBindingUtil can later look it up from that
        // view.
        setRootTag(root);
        // Schedules the first bind, so the views get their texts even if setHistoryItem is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the mask instead of ORing into it. Bit 0x2 alone is enough, because
                // executeBindings tests the 0x3 mask, which covers any pending 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until the first executeBindings, because the field
            // starts with every bit set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 8 is the binding variable id of historyItem
        if (8 == variableId) {
            // A value of any other type makes this cast throw ClassCastException.
            setHistoryItem((com.ixvoza.mCare.model.responses.PaymentTransactionHistoryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHistoryItem(@Nullable com.ixvoza.mCare.model.responses.PaymentTransactionHistoryItem HistoryItem) {
        // The item is stored before the dirty bit is raised, so the rebind that the bit triggers
        // reads this new item.
        this.historyItem = HistoryItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered for property 8 that historyItem changed.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and resetting happen in one locked step. A setHistoryItem call that arrives
        // during binding therefore raises a fresh bit and triggers another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ixvoza.mCare.model.responses.PaymentTransactionHistoryItem historyItem = this.historyItem;
        java.lang.String historyItemDateToString = null;
        java.lang.String historyItemCreditCardToString = null;
        java.lang.String historyItemValueToString = null;
        com.ixvoza.mCare.model.GenericText historyItemDate = null;
        java.lang.String historyItemMsisdn = null;
        com.ixvoza.mCare.model.GenericText historyItemCreditCard = null;
        com.ixvoza.mCare.model.GenericText historyItemValue = null;

        // The 0x3 mask covers both the item bit and the invalidate-all bit. For example, after
        // only invalidateAll the mask is 0x2, and 0x2 & 0x3 = 2, which is nonzero, so the texts
        // are recomputed.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves all four strings null, so each view is given null text.
                if (historyItem != null) {
                    // read historyItem.date
                    historyItemDate = historyItem.getDate();
                    // read historyItem.creditCard
                    historyItemCreditCard = historyItem.getCreditCard();
                    // read historyItem.value
                    historyItemValue = historyItem.getValue();
                    // read historyItem.msisdn
                    historyItemMsisdn = historyItem.getMsisdn();
                }


                // Date, credit card and value are GenericText objects shown through their
                // toString. Msisdn is already a String and is passed on unchanged.
                if (historyItemDate != null) {
                    // read historyItem.date.toString()
                    historyItemDateToString = historyItemDate.toString();
                }
                if (historyItemCreditCard != null) {
                    // read historyItem.creditCard.toString()
                    historyItemCreditCardToString = historyItemCreditCard.toString();
                }
                if (historyItemValue != null) {
                    // read historyItem.value.toString()
                    historyItemValueToString = historyItemValue.toString();
                }
        }
        // This is the same test as above, so the views are written exactly when the strings were
        // recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.creditCardText, historyItemCreditCardToString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, historyItemDateToString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.msisdnText, historyItemMsisdn);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, historyItemValueToString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): historyItem
        flag 1 (0x2L): null
    flag mapping end*/
}
