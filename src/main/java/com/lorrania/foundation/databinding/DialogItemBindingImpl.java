/*
 * Binds a DialogViewModel to a dialog item layout: the title, subtitle, button text, icon and
 * background come from the model. Taps on the close icon and confirm button call triggerPrimary
 * and triggerSecondary. setDialog stores the model, sets dirty bit 0x1 and schedules a rebind, and
 * invalidateAll sets 0x2. executeBindings takes and clears the bits under the lock, then wires
 * listeners on 0x2 and refreshes the views on either bit.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.BR2;

public class DialogItemBindingImpl extends DialogItemBinding implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Private, like the root layout above. The root takes the model's background and this button
     * its text.
     */
    @NonNull
    private final android.widget.Button confirmButton;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener firstListener;
    @Nullable
    private final android.view.View.OnClickListener secondListener;
    /**
     * Every bit is set until the constructor's invalidateAll sets it to 0x2; the field is accessed
     * under this object's lock.
     */
    private long mDirtyFlags = -1L;

    public DialogItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DialogItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Tag indexes here differ from the dialog content layout: 0 root, 1 confirm button, 2
        // icon, 3 close icon, 4 message, 5 title.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.closeIcon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.confirmButton = (android.widget.Button) bindings[1];
        this.confirmButton.setTag(null);
        this.title.setTag(null);
        this.icon.setTag(null);
        this.message.setTag(null);
        setRootTag(root);
        // listeners
        firstListener = new com.lorrania.foundation.generated.callback.ClickCallback(this, 1);
        secondListener = new com.lorrania.foundation.generated.callback.ClickCallback(this, 2);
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
            // Only the viewModel id is handled and any other returns false. A value of another
            // type fails the cast.
            if (BR2.viewModel == variableId) {
                setDialog((com.lorrania.foundation.ui.dialog.DialogViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setDialog(@Nullable com.lorrania.foundation.ui.dialog.DialogViewModel Dialog) {
        this.mDialog = Dialog;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags together means a setDialog that arrives mid-pass keeps its
        // bit for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorrania.foundation.ui.dialog.DialogViewModel dialog = mDialog;
        java.lang.String dialogTitle = null;
        int dialogIconResId = 0;
        int dialogBackgroundResId = 0;
        java.lang.String dialogButtonText = null;
        java.lang.String dialogSubtitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null model leaves null texts and 0 resource ids, which are then pushed to the
                // views.
                if (dialog != null) {
                    // read dialog.title
                    dialogTitle = dialog.getTitle();
                    // read dialog.iconResId
                    dialogIconResId = dialog.getIconResId();
                    // read dialog.backgroundResId
                    dialogBackgroundResId = dialog.getBackgroundResId();
                    // read dialog.buttonText
                    dialogButtonText = dialog.getButtonText();
                    // read dialog.subtitle
                    dialogSubtitle = dialog.getSubtitle();
                }
        }
        // Flags 0x2 after invalidateAll wire both listeners and fill the views. Flags 0x1 from
        // setDialog alone refill the views only.
        if ((dirtyFlags & 0x2L) != 0) {
            this.closeIcon.setOnClickListener(secondListener);
            this.confirmButton.setOnClickListener(firstListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.lorrania.foundation.utils.ResourceBindingAdapters.setBackgroundResId(this.rootLayout, dialogBackgroundResId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmButton, dialogButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, dialogTitle);
            com.lorrania.foundation.utils.ResourceBindingAdapters.setSrcResId(this.icon, dialogIconResId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, dialogSubtitle);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // The model is read at tap time, and a null model makes the tap a no-op.
        com.lorrania.foundation.ui.dialog.DialogViewModel dialog = mDialog;
        boolean dialogJavaLangObjectNull = false;
        dialogJavaLangObjectNull = (dialog) != (null);

        // Id 1, from the confirm button, calls triggerSecondary; id 2, from the close icon, calls
        // triggerPrimary. Each view therefore reaches the same action as in the dialog content
        // binding.
        if ((sourceId == 1)) {
            if (dialogJavaLangObjectNull) {
                dialog.triggerSecondary();
            }
        }
        else if ((sourceId == 2)) {
            if (dialogJavaLangObjectNull) {
                dialog.triggerPrimary();
            }
        }
    }
}
