package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.overflowmenu.OverflowMenuModel;

/**
 * Base of the overflow menu item binding: the item's views and its bound model.
 */
public abstract class OverflowMenuBindingBase extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout menuItemContentLayout;
    @NonNull
    public final ConstraintLayout menuItemTextLayout;
    @NonNull
    protected final View mboundView5;
    @NonNull
    public final ImageView menuItemIcon;
    @NonNull
    public final ConstraintLayout menuItemRoot;
    @NonNull
    public final TextView menuItemText;
    @NonNull
    public final TextView menuItemTextContentDescription;
    @NonNull
    public final TextView menuItemTextLabel;
    @Bindable
    protected OverflowMenuModel model;

    protected OverflowMenuBindingBase(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout menuItemContentLayout, ConstraintLayout menuItemTextLayout, View mboundView5,
            ImageView menuItemIcon, ConstraintLayout menuItemRoot, TextView menuItemText,
            TextView menuItemTextContentDescription, TextView menuItemTextLabel) {
        super(bindingComponent, root, localFieldCount);
        this.menuItemContentLayout = menuItemContentLayout;
        this.menuItemTextLayout = menuItemTextLayout;
        this.mboundView5 = mboundView5;
        this.menuItemIcon = menuItemIcon;
        this.menuItemRoot = menuItemRoot;
        this.menuItemText = menuItemText;
        this.menuItemTextContentDescription = menuItemTextContentDescription;
        this.menuItemTextLabel = menuItemTextLabel;
    }

    @Nullable
    public OverflowMenuModel getModel() {
        return model;
    }
}
