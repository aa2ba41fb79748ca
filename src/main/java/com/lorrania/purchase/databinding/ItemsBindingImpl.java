/*
 * Drives the expandable incompatibilities section: a list of strings in the RecyclerView with a
 * fixed icon and color, a header text, and a description filled from descriptionArgs. Setters
 * record changes as bits in mDirtyFlags (0x1 items, 0x2 description arguments, 0x4 full
 * invalidation) and request a rebind. executeBindings takes and clears the bits and updates only
 * the views whose mask they hit. The header and description texts come from fixed localization
 * keys.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.BR2;
import com.lorrania.purchase.ColorIds;
import com.lorrania.purchase.DrawableIds;
import com.lorrania.purchase.PurchaseIds;
import com.lorrania.purchase.ui.changeplan.utils.SimpleIconTextAdapter;
import com.lorrania.purchase.ui.widget.ExpandableLayout;

public class ItemsBindingImpl extends ItemsBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The header is found by its view id and placed in slot 3, the last of the four slots
        // mapBindings fills; slots 0 to 2 hold the expandable layout, the description and the
        // list.
        sViewsWithIds.put(PurchaseIds.incompatibilitiesHeader, 3);
    }
    @NonNull
    private final ExpandableLayout expandableLayout;
    @NonNull
    private final AppCompatTextView descriptionView;
    // pending-change bits; all set until the first binding pass
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3 and 2 go to the base as the header and the list, so recyclerView is already
        // assigned when its tag is reset just after.
        super(bindingComponent, root, 0
            , (com.google.android.material.textview.MaterialTextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.recyclerView.setTag(null);
        this.expandableLayout = (com.lorrania.purchase.ui.widget.ExpandableLayout) bindings[0];
        this.expandableLayout.setTag(null);
        this.descriptionView = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.descriptionView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone falls inside all three masks in executeBindings, so one full
                // invalidation rebinds the list, the header and the description.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false; a value of the wrong type fails its cast.
        boolean variableSet = true;
        if (BR2.items == variableId) {
            setItems((java.util.List<java.lang.String>) variable);
        }
        else if (BR2.descriptionArgs == variableId) {
            setDescriptionArgs((java.lang.String[]) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setItems(@Nullable java.util.List<java.lang.String> Items) {
        this.items = Items;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR2.items);
        super.requestRebind();
    }
    @Override
    public void setDescriptionArgs(@Nullable java.lang.String[] DescriptionArgs) {
        this.descriptionArgs = DescriptionArgs;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR2.descriptionArgs);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.List<java.lang.String> items = this.items;
        java.lang.String[] descriptionArgs = this.descriptionArgs;
        // Mask 0x5 is items or full invalidation, and the icon drawable and color are fetched
        // again on each such pass. For example, setItems alone leaves 0x1, which rebuilds the list
        // but skips the header and description, since 0x1 & 0x4 and 0x1 & 0x6 are both 0.
        if ((dirtyFlags & 0x5L) != 0) {
            SimpleIconTextAdapter.bindList
                (this.recyclerView, items, AppCompatResources.getDrawable(this.recyclerView.getContext(), DrawableIds.itemIcon), ViewDataBinding.getColorFromResource
                (this.recyclerView, ColorIds.itemColor));
        }
        // The header key is a constant, so only a full invalidation sets it.
        if ((dirtyFlags & 0x4L) != 0) {
            com.lorrania.purchase.utils.BindingAdapters.bindExpandHeaderTextByKey(this.expandableLayout, "purchase_change_plan_check_incompatibilities_button");
        }
        // Mask 0x6 rebinds the description when its arguments change or on full invalidation; a
        // null descriptionArgs is passed through unchanged.
        if ((dirtyFlags & 0x6L) != 0) {
            com.lorrania.foundation.localization.TextByKeyBindingAdapter.bindTextByKey(this.descriptionView, "purchase_change_plan_check_incompatibilities_description", descriptionArgs);
        }
    }
}
