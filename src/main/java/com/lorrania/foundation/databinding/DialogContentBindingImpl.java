/*
 * Pushes a DialogViewModel's title, subtitle, button text, icon and background resource ids into
 * the dialog views, and turns taps on the close icon and confirm button into triggerPrimary and
 * triggerSecondary calls. setDialog stores the model, sets dirty bit 0x1 and requests a rebind,
 * and invalidateAll sets bit 0x2. executeBindings snapshots and clears the bits, reads the model
 * once, attaches listeners only on 0x2, and updates the views on either bit.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.BR2;

public class DialogContentBindingImpl extends DialogContentBinding implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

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
     * The root layout and confirm button have no public field. The root takes the model's
     * background resource and the confirm button its text.
     */
    @NonNull
    private final android.widget.Button confirmButton;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener firstListener;
    @Nullable
    private final android.view.View.OnClickListener secondListener;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x2; the field is
     * read and written under this object's lock.
     */
    private long mDirtyFlags = -1L;

    public DialogContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DialogContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes follow the layout tags: 0 root, 1 close icon, 2 confirm button, 3 icon, 4
        // message, 5 title. This matches the 6 views mapBindings was told to expect.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.closeIcon.setTag(null);
        this.icon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.confirmButton = (android.widget.Button) bindings[2];
        this.confirmButton.setTag(null);
        this.message.setTag(null);
        this.title.setTag(null);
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
            // Only the viewModel id is bound here and any other returns false. A value that is not
            // a DialogViewModel fails the cast.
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
        // Snapshot and clear happen under the lock, so a setDialog that lands afterwards sets its
        // bit again and gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorrania.foundation.ui.dialog.DialogViewModel dialog = mDialog;
        java.lang.String dialogSubtitle = null;
        java.lang.String dialogButtonText = null;
        int dialogIconResId = 0;
        int dialogBackgroundResId = 0;
        java.lang.String dialogTitle = null;

        // With a null model the locals keep null and 0, so the texts are cleared and resource id 0
        // is passed to the adapters.
        if ((dirtyFlags & 0x3L) != 0) {
                if (dialog != null) {
                    // read dialog.subtitle
                    dialogSubtitle = dialog.getSubtitle();
                    // read dialog.buttonText
                    dialogButtonText = dialog.getButtonText();
                    // read dialog.title
                    dialogTitle = dialog.getTitle();
                    // read dialog.backgroundResId
                    dialogBackgroundResId = dialog.getBackgroundResId();
                    // read dialog.iconResId
                    dialogIconResId = dialog.getIconResId();
                }
        }
        // Right after construction the flags are 0x2, so listeners are attached and the views
        // filled. A later setDialog alone gives 0x1, which refills the views but leaves the
        // listeners as they are.
        if ((dirtyFlags & 0x2L) != 0) {
            this.closeIcon.setOnClickListener(firstListener);
            this.confirmButton.setOnClickListener(secondListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            com.lorrania.foundation.utils.ResourceBindingAdapters.setSrcResId(this.icon, dialogIconResId);
            com.lorrania.foundation.utils.ResourceBindingAdapters.setBackgroundResId(this.rootLayout, dialogBackgroundResId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmButton, dialogButtonText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, dialogSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, dialogTitle);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // Reads the model at tap time; with no model set, the tap is dropped.
        com.lorrania.foundation.ui.dialog.DialogViewModel dialog = mDialog;
        boolean dialogJavaLangObjectNull = false;
        dialogJavaLangObjectNull = (dialog) != (null);

        // Id 1 comes from the close icon and calls triggerPrimary; id 2 comes from the confirm
        // button and calls triggerSecondary.
        if ((sourceId == 1)) {
            if (dialogJavaLangObjectNull) {
                dialog.triggerPrimary();
            }
        }
        else if ((sourceId == 2)) {
            if (dialogJavaLangObjectNull) {
                dialog.triggerSecondary();
            }
        }
    }
}
