/*
 * Connects a ConfirmationViewModel to the confirmation views. setConfirmation stores the model,
 * sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2 for a full refresh.
 * executeBindings later takes and clears the bits, attaches click listeners and resets the views.
 * Taps travel through two ClickCallback instances with ids 1 and 2 into handleClick, which
 * forwards them to whatever model is current.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrania.foundation.BR2;
import com.lorrania.foundation.ui.confirmation.ConfirmationViewModel;
import com.lorrania.foundation.utils.ResourceBindingAdapters;

public class ConfirmationBindingImpl extends ConfirmationBinding implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x2. It is
     * guarded by this object's lock because setters and the rebind pass may run on different
     * threads.
     */
    private long mDirtyFlags = -1L;

    public ConfirmationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the 6 tagged views of the root into an array whose indexes the private
        // constructor casts. There are no included layouts and no id-only views, so both static
        // tables are null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ConfirmationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            );
        this.negativeButton.setTag(null);
        this.positiveButton.setTag(null);
        this.icon.setTag(null);
        this.title.setTag(null);
        this.buttonContainer.setTag(null);
        this.message.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorrania.foundation.generated.callback.ClickCallback(this, 2);
        // Callback ids are what handleClick receives: id 2, created above, is attached to the
        // negative button, and id 1 to the positive one.
        mCallback1 = new com.lorrania.foundation.generated.callback.ClickCallback(this, 1);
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
            // Only the viewModel id is accepted and any other id returns false. A value that is
            // not a ConfirmationViewModel fails the cast with ClassCastException.
            if (BR2.viewModel == variableId) {
                setConfirmation((com.lorrania.foundation.ui.confirmation.ConfirmationViewModel) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setConfirmation(@Nullable com.lorrania.foundation.ui.confirmation.ConfirmationViewModel Confirmation) {
        this.mConfirmation = Confirmation;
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
        long dirtyFlags;
        // Reading and zeroing the flags in one locked step means a setter that runs after this
        // point sets its bit again and gets a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConfirmationViewModel confirmation = mConfirmation;
        long confirmationFlags = dirtyFlags & 0x3L;
        int negativeButtonVisibility = 8;
        int iconVisibility;
        // Either bit 0x1 or 0x2 leaves both the icon and negative button visibility at 8,
        // View.GONE. For example, flags 0x2 after invalidateAll give 0x2 & 0x3 = 0x2, so this
        // branch is taken.
        if (confirmationFlags != 0L) {
            if (confirmation != null) {
                confirmation.getConfirmationState();
            }
            if (confirmationFlags != 0L) {
                dirtyFlags |= 0x4L;
            }
            if ((dirtyFlags & 0x3L) != 0L) {
                dirtyFlags |= 0x20L;
            }
            iconVisibility = 8;
        } else {
            iconVisibility = 0;
            negativeButtonVisibility = 0;
        }
        // Listeners are attached only on a full refresh (bit 0x2), not when just the model
        // changes, since the callbacks look up mConfirmation at click time.
        if ((dirtyFlags & 0x2L) != 0L) {
            this.negativeButton.setOnClickListener(mCallback2);
            this.positiveButton.setOnClickListener(mCallback1);
        }
        // texts, icon and gravity are bound to fixed values; the negative button and the icon are hidden
        if ((dirtyFlags & 0x3L) != 0L) {
            TextViewBindingAdapter.setText(this.negativeButton, null);
            this.negativeButton.setVisibility(negativeButtonVisibility);
            TextViewBindingAdapter.setText(this.positiveButton, null);
            this.icon.setVisibility(iconVisibility);
            ResourceBindingAdapters.setSrcResId(this.icon, null);
            this.title.setGravity(0);
            TextViewBindingAdapter.setText(this.title, null);
            this.message.setGravity(0);
            TextViewBindingAdapter.setText(this.message, null);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // The model is read when the tap happens, so a tap after setConfirmation(null) does
        // nothing rather than throwing.
        com.lorrania.foundation.ui.confirmation.ConfirmationViewModel confirmation = mConfirmation;
        boolean confirmationJavaLangObjectNull = false;
        confirmationJavaLangObjectNull = (confirmation) != (null);

        // Id 1 is the positive button's callback and passes the tapped view on; id 2 is the
        // negative button's and passes nothing.
        if ((sourceId == 1)) {
            if (confirmationJavaLangObjectNull) {
                confirmation.onConfirmClicked(callbackArg_0);
            }
        }
        else if ((sourceId == 2)) {
            if (confirmationJavaLangObjectNull) {
                confirmation.onCancelClicked();
            }
        }
    }
}
