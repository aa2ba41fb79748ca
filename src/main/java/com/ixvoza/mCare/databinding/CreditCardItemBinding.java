/*
 * Binds a memorized credit card item, in which only the title view is bound. The title shows an
 * alert text and an alert background, both chosen from the card's state string. setCreditCard
 * stores the card in the field inherited from MemorizeCreditCardItemBinding, sets dirty bit 0x1
 * and requests a rebind. invalidateAll sets bit 0x2, and executeBindings redoes the title whenever
 * either bit is set.
 */
package com.ixvoza.mCare.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;

public class CreditCardItemBinding extends MemorizeCreditCardItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The other four views have no bound expressions and are found by id in slots 2 to 5,
        // after the root (0) and the title (1), so the array size is 6.
        sViewsWithIds.put(R.id.cc_item_remove_icon, 2);
        sViewsWithIds.put(R.id.cc_item_date, 3);
        sViewsWithIds.put(R.id.cc_item_number, 4);
        sViewsWithIds.put(R.id.cc_item_icon, 5);
    }

    @NonNull
    private final CardView rootCard;
    // dirty flag
    private long dirtyFlags = -1L;

    public CreditCardItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private CreditCardItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the base constructor's order: card title (1), date (3), icon (5),
        // number (4), remove icon (2).
        super(bindingComponent, root, 0, (com.ixvoza.mCare.ui.base.MCareTextView) bindings[1], (com.ixvoza.mCare.ui.base.MCareTextView) bindings[3], (com.ixvoza.mCare.ui.base.MCareImageView) bindings[5], (com.ixvoza.mCare.ui.base.MCareTextView) bindings[4], (com.ixvoza.mCare.ui.base.MCareImageView) bindings[2]);
        this.cardTitle.setTag(null);
        this.rootCard = (CardView) bindings[0];
        this.rootCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.ixvoza.mCare.model.CreditCard creditCard = this.creditCard;
        // With a null card the state stays null and is still passed to both adapters, so they
        // decide how the title looks when there is no state.
        java.lang.String creditCardGetState = null;

        if ((dirtyFlags & 3) != 0) {
            if (creditCard != null) {
                // read creditCard.getState()
                creditCardGetState = creditCard.getState();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // Both adapters receive the same state string, so the text and the background change
            // together on every pass.
            com.ixvoza.mCare.ui.custom.BindingAdapters.setAlertText(this.cardTitle, creditCardGetState);
            com.ixvoza.mCare.ui.custom.BindingAdapters.setAlertBackground(this.cardTitle, creditCardGetState);
        }
    }

    @Override
    public void setCreditCard(@Nullable com.ixvoza.mCare.model.CreditCard CreditCard) {
        this.creditCard = CreditCard;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // 8 is the creditCard property id, matching the value setVariable checks.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 8 is the binding variable id of the credit card
        if (8 == variableId) {
            setCreditCard((com.ixvoza.mCare.model.CreditCard) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}
