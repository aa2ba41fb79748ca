/*
 * Binds a TutorialItem and a back-visible flag to a tutorial step layout: the item's title,
 * description and image fill the views, and the flag hides or shows the icon. Each setter stores
 * its value in an inherited field, sets its own dirty bit (0x1 for the item, 0x2 for the flag) and
 * requests a rebind, while invalidateAll sets 0x4. executeBindings snapshots and clears the bits
 * and updates only the views whose inputs are dirty.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.BR2;

public class TutorialViewBindingImpl extends TutorialStepBinding  {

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
    @NonNull
    private final android.widget.TextView titleText;
    /**
     * Starts with every bit set until the constructor's invalidateAll leaves only 0x4; the field
     * is read and written under this object's lock.
     */
    private long mDirtyFlags = -1L;

    public TutorialViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TutorialViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 1 becomes the inherited icon and 2 the label. Index 0 (root) and 3 (title text)
        // are kept privately, out of the 4 views mapBindings collects.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        this.icon.setTag(null);
        this.label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 4;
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
            // Two ids are accepted, item and isBackVisible, and anything else returns false. A
            // value of the wrong type fails its cast.
            if (BR2.item == variableId) {
                setTutorialItem((com.lorrania.foundation.ui.tutorialView.TutorialItem) variable);
            }
            else if (BR2.isBackVisible == variableId) {
                setBackVisible((java.lang.Boolean) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setBackVisible(@Nullable java.lang.Boolean BackVisible) {
        // Null is allowed; it is read as false at bind time, which leaves the icon visible.
        this.enabled = BackVisible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR2.isBackVisible);
        super.requestRebind();
    }

    public void setTutorialItem(@Nullable com.lorrania.foundation.ui.tutorialView.TutorialItem TutorialItem) {
        this.tutorialStep = TutorialItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR2.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing in one locked step lets a setter that runs mid-pass keep its bit
        // for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorrania.foundation.ui.tutorialView.TutorialItem tutorialStep = this.tutorialStep;
        java.lang.String tutorialStepTitle = null;
        java.lang.String tutorialStepImageUrl = null;
        java.lang.String tutorialStepDescription = null;
        java.lang.Boolean enabled = this.enabled;
        boolean enabledBoolean = false;
        java.lang.Integer tutorialStepImagePlaceholderRes = null;

        // Mask 0x5 means the item changed or a full refresh is due. With a null item, the strings
        // and the placeholder stay null.
        if ((dirtyFlags & 0x5L) != 0) {
                if (tutorialStep != null) {
                    // read item.title
                    tutorialStepTitle = tutorialStep.getTitle();
                    // read item.imageUrl
                    tutorialStepImageUrl = tutorialStep.getImageUrl();
                    // read item.description
                    tutorialStepDescription = tutorialStep.getDescription();
                    // read item.imagePlaceholderRes
                    tutorialStepImagePlaceholderRes = tutorialStep.getImagePlaceholderRes();
                }
        }
        // Mask 0x6 means the flag changed or a full refresh is due. safeUnbox turns a null Boolean
        // into false.
        if ((dirtyFlags & 0x6L) != 0) {

                // read isBackVisible
                enabledBoolean = androidx.databinding.ViewDataBinding.safeUnbox(enabled);
            if((dirtyFlags & 0x6L) != 0) {
                if(enabledBoolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }

        // The description goes into titleText and the title into label. The image URL and
        // placeholder resource reach the icon through the shared adapter, with the last two
        // arguments null.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, tutorialStepDescription);
            com.lorrania.foundation.utils.ImageUrlBindingAdapters.bindImageUrlWithResources(this.icon, tutorialStepImageUrl, tutorialStepImagePlaceholderRes, null, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.label, tutorialStepTitle);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // setBackVisible(true) alone gives flags 0x2, so the item block is skipped and the
            // icon gets 8 (GONE). A null or false flag gives 0 (VISIBLE).
            this.icon.setVisibility(enabledBoolean ? 8 : 0);
        }
    }
}
