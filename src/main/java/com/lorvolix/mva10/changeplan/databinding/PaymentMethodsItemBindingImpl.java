/*
 * Binds one PaymentMethod to a row of an icon and a text. setItem and invalidateAll set bits in
 * mDirtyFlags and request a rebind; executeBindings takes and clears those bits under the lock
 * and, if either is set, reads the item's icon resource and text and writes both views. The icon
 * drawable is resolved from the root view's context and tinted with
 * ColorResources.ICON_TINT_COLOR.
 */
package com.lorvolix.mva10.changeplan.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorvolix.mva10.changeplan.BindingIds;
import com.lorvolix.mva10.changeplan.ColorResources;
import com.lorvolix.mva10.changeplan.ui.PaymentMethod;

public class PaymentMethodsItemBindingImpl extends PaymentMethodsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // No views are looked up by id, so every slot comes from tags.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final AppCompatImageView iconView;
    @NonNull
    private final AppCompatTextView textView;

    public PaymentMethodsItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                         @NonNull View root) {
        // Three slots: the root layout, the icon and the text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PaymentMethodsItemBindingImpl(DataBindingComponent bindingComponent, View root,
                                          Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (AppCompatImageView) bindings[1];
        this.iconView.setTag(null);
        this.textView = (AppCompatTextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 marks a full rebind; assignment also clears any pending item bit, which bit 1
            // covers anyway under the 0x3 mask.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Accepts only the item id; other ids return false and leave the binding unchanged.
        if (BindingIds.ITEM_ID == variableId) {
            setItem((PaymentMethod) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable PaymentMethod Item) {
        // Stores the item, sets bit 0, notifies the property, then schedules executeBindings.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.ITEM_ID);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and reset together under the lock so a setItem during the pass is
            // kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PaymentMethod item = mItem;
        int itemIcon = 0;
        Drawable iconDrawable = null;
        String itemText = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null item leaves the icon id 0 and the text null, so the row gets no drawable
                // and a null text.
                if (item != null) {
                    // read item.icon
                    itemIcon = item.getIcon();
                    // read item.text
                    itemText = item.getText();
                }

                // Icon id 0 is treated as no icon: getDrawable is skipped and a null drawable is
                // passed on.
                iconDrawable = itemIcon != 0 ? ContextCompat.getDrawable(getRoot().getContext(), itemIcon) : null;
        }

        if ((dirtyFlags & 0x3L) != 0) {

            // The tint color is resolved from the icon view's resources on every pass.
            com.lorrania.foundation.utils.ImageUrlBindingAdapters.bindImageUrl(this.iconView, null, iconDrawable, getColorFromResource(iconView, ColorResources.ICON_TINT_COLOR));
            TextViewBindingAdapter.setText(this.textView, itemText);
        }
    }

    // dirty flags: bit 0 = item changed, bit 1 = full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
