/*
 * Keeps the title-and-icon row's views in step with its three variables by recording each change
 * as a bit in mDirtyFlags. The next binding pass then touches only the affected views. Each setter
 * stores its value, sets its bit under the object lock and asks for a rebind. executeBindings
 * later takes and clears the bits, pushes the icon and color into the image view, and pushes the
 * title into the text view. Bit 0x1 is the color, 0x2 the title, 0x4 the icon and 0x8 a full
 * invalidation.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.BR2;

public class ItemTitleIconBindingImpl extends ItemTitleIconBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final AppCompatImageView iconView;
    @NonNull
    private final AppCompatTextView titleView;
    // pending-change bits; all set until the first binding pass
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemTitleIconBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array with the root, image and text views; since
        // sViewsWithIds is null, no view is looked up by id.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemTitleIconBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.iconView.setTag(null);
        this.titleView = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.titleView.setTag(null);
        setRootTag(root);
        // Sets the full-invalidation bit so the first pass binds both views even if no variable is
        // ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; bit 0x8 alone falls inside both masks in
                // executeBindings, so any bits it replaces would have been covered anyway.
                mDirtyFlags = 0x8L;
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
        // An id matching none of the three variables returns false; a value of the wrong type for
        // a matched id fails its cast with ClassCastException.
        if (BR2.iconColorRes == variableId) {
            setIconColorRes((java.lang.Integer) variable);
        }
        else if (BR2.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR2.icon == variableId) {
            setIcon((android.graphics.drawable.Drawable) variable);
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
    public void setIcon(@Nullable android.graphics.drawable.Drawable Icon) {
        // The field is written before its bit is set, so a pass that sees bit 0x4 also reads the
        // new icon.
        this.icon = Icon;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR2.icon);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR2.title);
        super.requestRebind();
    }
    @Override
    public void setIconColorRes(@Nullable java.lang.Integer IconColorRes) {
        this.iconColorRes = IconColorRes;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR2.iconColorRes);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a setter running during this
            // pass leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer iconColorRes = this.iconColorRes;
        java.lang.String title = this.title;
        android.graphics.drawable.Drawable icon = this.icon;
        // Mask 0xd is color, icon or full invalidation. For example, setTitle leaves only 0x2, and
        // 0x2 & 0xd is 0 while 0x2 & 0xa is 2, so only the text view updates.
        if ((dirtyFlags & 0xdL) != 0) {
            com.lorrania.foundation.utils.ImageUrlBindingAdapters.bindImageUrl
                (this.iconView, null, icon, iconColorRes);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
