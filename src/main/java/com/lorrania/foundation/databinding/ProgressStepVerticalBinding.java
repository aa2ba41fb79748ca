/*
 * Fills a vertical progress step row from a ProgressStep and a FragmentManager. Three dirty bits
 * track changes: 0x1 for the step item (from setStepItem or a whole-object change notification),
 * 0x2 for the FragmentManager and 0x4 for invalidateAll. executeBindings reads the step's title,
 * enabled flag and status, resolves the status's color and drawables from resources, and applies
 * them to the label, icon, divider and frame. The frame's step component is rebound with both
 * variables whenever any of the three bits is set.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ProgressStepVerticalBinding extends ProgressStepBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // No views are looked up by id, so mapBindings finds all five views through their layout
        // tags.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mRootLayout;

    public ProgressStepVerticalBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root layout at 0, then divider, icon, label and frame at 1 to 4,
        // matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ProgressStepVerticalBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the step item is observed, in slot 0; the FragmentManager is a plain variable with
        // no registration.
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[4]
            , (android.view.View) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // The root layout has no field in the base class, so this class keeps it as mRootLayout.
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.progressFrame.setTag(null);
        this.divider.setTag(null);
        this.icon.setTag(null);
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 remains after invalidation; the masks 0x5 and 0x7 in
                // executeBindings both include it, so one pass applies every view.
                mDirtyFlags = 0x4L;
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
        if (com.lorrania.foundation.BR.stepItem == variableId) {
            setStepItem((com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep) variable);
        }
        else if (com.lorrania.foundation.BR.fragmentManager == variableId) {
            setFragmentManager((androidx.fragment.app.FragmentManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setStepItem(@Nullable com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep StepItem) {
        // Registration in slot 0 makes the step item's change notifications call onFieldChange; a
        // null item unregisters the old one.
        updateRegistration(0, StepItem);
        this.mStepItem = StepItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.lorrania.foundation.BR.stepItem);
        super.requestRebind();
    }
    @Override
    public void setFragmentManager(@Nullable androidx.fragment.app.FragmentManager FragmentManager) {
        // Unlike setStepItem there is no registration here, so nothing inside the FragmentManager
        // triggers a rebind; only calling this setter again does.
        this.mFragmentManager = FragmentManager;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.lorrania.foundation.BR.fragmentManager);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStepItem((com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStepItem(com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep StepItem, int fieldId) {
        // Only whole-object notifications set bit 0x1; a notification for a single property id is
        // ignored.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int stepItemStatusColorRes = 0;
        int stepItemStatusColor = 0;
        java.lang.String stepItemStatusFontStyle = null;
        java.lang.String stepItemTitle = null;
        boolean stepItemEnabled = false;
        com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepStatus stepItemStatus = null;
        int stepItemStatusIndicatorRes = 0;
        android.graphics.drawable.Drawable stepItemStatusIndicatorDrawable = null;
        int stepItemStatusVisibility = 0;
        int androidxDatabindingViewDataBindingSafeUnboxStepItemEnabledViewVISIBLEViewGONE = 0;
        com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep stepItem = this.mStepItem;
        int stepItemStatusLineRes = 0;
        android.graphics.drawable.Drawable stepItemStatusLineDrawable = null;
        androidx.fragment.app.FragmentManager fragmentManager = this.mFragmentManager;

        // Skipped when only the FragmentManager changed: with flags 0x2, 0x2 & 0x5 is 0, so no
        // step fields are read and only setStepComponentView runs below.
        if ((dirtyFlags & 0x7L) != 0 && (dirtyFlags & 0x5L) != 0) {
            if (stepItem != null) {
                // read stepItem.title
                stepItemTitle = stepItem.getTitle();
                // read stepItem.enabled
                stepItemEnabled = stepItem.getEnabled();
                // read stepItem.status
                stepItemStatus = stepItem.getStatus();
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if(stepItemEnabled) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read stepItem.enabled ? View.VISIBLE : View.GONE
                androidxDatabindingViewDataBindingSafeUnboxStepItemEnabledViewVISIBLEViewGONE = ((stepItemEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

            // A null item leaves enabled false, which makes the divider View.GONE. A null status
            // leaves the frame visibility at 0, which is View.VISIBLE, and leaves the font style
            // null.
            if (stepItemStatus != null) {
                // read stepItem.status.fontStyle
                stepItemStatusFontStyle = stepItemStatus.getFontStyle();
                // read stepItem.status.colorRes
                stepItemStatusColorRes = stepItemStatus.getColorRes();
                // read stepItem.status.indicatorRes
                stepItemStatusIndicatorRes = stepItemStatus.getIndicatorRes();
                // read stepItem.status.visibility
                stepItemStatusVisibility = stepItemStatus.getVisibility();
                // read stepItem.status.lineRes
                stepItemStatusLineRes = stepItemStatus.getLineRes();
            }

            // Each id must name a real resource. With a null stepItem or status the ids stay 0 and
            // are not resolved.
            if (stepItemStatus != null) {
                // Each lookup uses the root view's context, so colors and drawables resolve
                // against that context's theme and configuration.
                stepItemStatusColor = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), stepItemStatusColorRes);
                stepItemStatusIndicatorDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), stepItemStatusIndicatorRes);
                stepItemStatusLineDrawable = androidx.core.content.ContextCompat.getDrawable(getRoot().getContext(), stepItemStatusLineRes);
            }
        }
        // Views change only for bit 0x1 or 0x4. A null step item gives a null title, text color 0
        // and null divider background and icon, so those views are cleared.
        if ((dirtyFlags & 0x5L) != 0) {
            this.progressFrame.setVisibility(stepItemStatusVisibility);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.divider, stepItemStatusLineDrawable);
            this.divider.setVisibility(androidxDatabindingViewDataBindingSafeUnboxStepItemEnabledViewVISIBLEViewGONE);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, stepItemStatusIndicatorDrawable);
            com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepViewBindingAdapters.setStepIndicatorSize(this.icon, stepItemStatus);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, stepItemTitle);
            this.label.setTextColor(stepItemStatusColor);
            com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepViewBindingAdapters.setTitleStyle(this.label, stepItemStatusFontStyle);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Receives the step item and FragmentManager as they are, either possibly null; this
            // is the only place the FragmentManager is used.
            com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepViewBindingAdapters.setStepComponentView(this.progressFrame, stepItem, fragmentManager);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
