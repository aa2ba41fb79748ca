/*
 * Declares the bindable state of the title-and-icon row: a title string, an icon drawable and an
 * optional color resource id. Each value is read through a getter and written only through setters
 * that a subclass supplies. The static inflate methods build the row from
 * PurchaseLayouts.itemTitleIcon. The three-argument form passes the default binding component on
 * to the four-argument form. Each getter returns whatever was last set, or null before any setter
 * runs.
 */
package com.lorrania.purchase.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.PurchaseLayouts;

public abstract class ItemTitleIconBindingBase extends ViewDataBinding {
    @Bindable
    protected String title;
    @Bindable
    protected Drawable icon;
    @Bindable
    protected Integer iconColorRes;

    protected ItemTitleIconBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static ItemTitleIconBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemTitleIconBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Delegates to inflateInternal with this row's layout id and casts the result back to this
        // type, so that layout must bind to a subclass of it.
        return (ItemTitleIconBindingBase)ViewDataBinding.<ItemTitleIconBindingBase>inflateInternal(inflater, PurchaseLayouts.itemTitleIcon, root, attachToRoot, component);
    }

    public abstract void setIcon(@Nullable Drawable icon);
    public abstract void setTitle(@Nullable String title);
    public abstract void setIconColorRes(@Nullable Integer iconColorRes);

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }

    @Nullable
    public Integer getIconColorRes() {
        return iconColorRes;
    }
}
