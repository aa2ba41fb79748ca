/*
 * Binds a card layout with a title, a description, a separator and two buttons. It hands those
 * five views to MyPlanMenuButtonsCardBinding and keeps only the root card itself. It has no
 * binding variables, so its rebind cycle only moves the dirty flag: the constructor marks it dirty
 * through invalidateAll, and executeBindings clears it without touching any view.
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

public class ButtonsCardBinding extends MyPlanMenuButtonsCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array that mapBindings fills; slot 0 is
        // the root card, so the five ids take slots 1 to 5 and the array size passed below is 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.buttonscard_title, 1);
        sViewsWithIds.put(R.id.buttonscard_description, 2);
        sViewsWithIds.put(R.id.buttonscard_buttons_separator, 3);
        sViewsWithIds.put(R.id.buttonscard_primary_button, 4);
        sViewsWithIds.put(R.id.buttonscard_secondary_button, 5);
    }

    @NonNull
    private final CardView rootCard;
    // dirty flag
    private long dirtyFlags = -1L;

    public ButtonsCardBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ButtonsCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order: separator (3), description
        // (2), primary button (4), secondary button (5), title (1).
        super(bindingComponent, root, 0, (android.view.View) bindings[3], (com.ixvoza.mCare.ui.base.MCareTextView) bindings[2], (com.ixvoza.mCare.ui.base.MCareButton) bindings[4], (com.ixvoza.mCare.ui.base.MCareButton) bindings[5], (com.ixvoza.mCare.ui.base.MCareTextView) bindings[1]);
        this.rootCard = (CardView) bindings[0];
        // Clears the root card's tag once mapBindings has located it.
        this.rootCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // nothing is bound in this layout; only the dirty flags are cleared
        synchronized (this) {
            this.dirtyFlags = 0;
        }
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
            // Bit 0x1 is the only flag this binding uses; hasPendingBindings stays true from here
            // until executeBindings resets the flags to 0.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are held, so any id is accepted and the value is ignored.
        boolean variableSet = true;
        return variableSet;
    }

}
