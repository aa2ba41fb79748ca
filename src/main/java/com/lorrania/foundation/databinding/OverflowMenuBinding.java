/*
 * Binds an overflow menu row's views to a model object and sends taps on the row to the model's
 * click callback. Two bits of mDirtyFlags drive it: setItem and whole-model change notifications
 * set 0x1, and invalidateAll sets 0x2. executeBindings copies and clears the flags, pushes the
 * model's values into the views when either bit is set, and attaches the click listener only when
 * 0x2 is set. handleClick reads the current model at tap time, so a tap right after setItem
 * already reaches the new model's listener.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OverflowMenuBinding extends com.lorrania.foundation.databinding.OverflowMenuBindingBase implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // These two views carry no binding expressions, so mapBindings finds them by id through
        // this table rather than by layout tag; they fill slots 6 and 7 of the 8-slot array built
        // below.
        sViewsWithIds.put(com.lorrania.foundation.Ids.menuItemContentLayout, 6);
        sViewsWithIds.put(com.lorrania.foundation.Ids.menuItemTextLayout, 7);
    }

    public OverflowMenuBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private OverflowMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; slot 0 holds the model registered in setItem.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        // Clearing the tags that mapBindings used to find these views frees each view's tag for
        // other use; setRootTag then stores this binding on the root so it can be looked up from
        // the view.
        this.mboundView5.setTag(null);
        this.menuItemIcon.setTag(null);
        this.menuItemRoot.setTag(null);
        this.menuItemText.setTag(null);
        this.menuItemTextContentDescription.setTag(null);
        this.menuItemTextLabel.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new com.lorrania.foundation.generated.callback.ClickCallback(this, 1);
        // Leaves only bit 0x2 set, which is enough for the first pass to apply every model value
        // and attach mCallback.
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
        // Only the BR.viewModel id is accepted; any other id returns false so the caller knows
        // this layout has no such variable.
        if (com.lorrania.foundation.BR.viewModel == variableId) {
            setItem((com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel Item) {
        // Registering the model in slot 0 routes its change notifications to onFieldChange; a null
        // model unregisters the previous one.
        updateRegistration(0, Item);
        this.model = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.lorrania.foundation.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onModelChanged((com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel) object, fieldId);
        }
        return false;
    }
    private boolean onModelChanged(com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel Model, int fieldId) {
        // Only a whole-object notification marks the binding dirty; a change reported for a single
        // property id returns false and leaves the views untouched until setItem or invalidateAll.
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change arriving during this
            // pass sets a fresh bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int modelTextColorRes = 0;
        int modelIconRes = 0;
        int modelMarginRes = 0;
        int modelElevation = 0;
        java.lang.String modelDescription = null;
        java.lang.String modelContentDescription = null;
        int modelTitleRes = 0;
        com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel model = this.model;
        android.graphics.drawable.Drawable modelIcon = null;

        // 0x3 covers the model bit and the invalidate bit. With a null model every int stays 0 and
        // the strings and drawable stay null, so the texts are cleared, the icon is removed and
        // each setVisibility call receives 0, the value of View.VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {
            if (model != null) {
                // read model.textColorRes
                modelTextColorRes = model.getTextColorRes();
                // read model.iconRes
                modelIconRes = model.getIconRes();
                // read model.marginRes
                modelMarginRes = model.getMarginRes();
                // read model.elevation
                modelElevation = model.getElevation();
                // read model.description
                modelDescription = model.getDescription();
                // read model.contentDescription
                modelContentDescription = model.getContentDescription();
                // read model.titleRes
                modelTitleRes = model.getTitleRes();
                // read model.icon
                modelIcon = model.getIcon();
            }

            this.mboundView5.setVisibility(modelTitleRes);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.menuItemIcon, modelIcon);
            this.menuItemIcon.setVisibility(modelIconRes);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.menuItemRoot, androidx.databinding.adapters.Converters.convertColorToDrawable(modelTextColorRes));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.menuItemText, modelDescription);
            this.menuItemText.setVisibility(modelMarginRes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.menuItemTextContentDescription, modelContentDescription);
            this.menuItemTextContentDescription.setVisibility(modelMarginRes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.menuItemTextLabel, modelDescription);
            this.menuItemTextLabel.setVisibility(modelElevation);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // The listener is attached only on a full invalidation; it does not need re-attaching
            // when the model changes because handleClick looks the model up on each tap.
            this.menuItemRoot.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View viewSourceCallback) {
        // localize variables for thread safety
        com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel model = this.model;
        boolean modelNotNull = false;
        // model != null
        modelNotNull = (model) != (null);
        // A null model or a null click listener makes the tap do nothing.
        if (modelNotNull) {
            kotlin.jvm.functions.Function0<kotlin.Unit> modelClickListener = model.getClickListener();
            if (modelClickListener != null) {
                modelClickListener.invoke();
            }
        }
    }
    @Nullable
    private final android.view.View.OnClickListener mCallback;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
