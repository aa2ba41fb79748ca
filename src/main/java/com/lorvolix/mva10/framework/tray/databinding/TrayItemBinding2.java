/*
 * Declares the tray item binding's three views and its bindable TrayItemUIModel, and inflates the
 * item layout through the data binding runtime. A subclass implements setItem and performs the
 * view updates.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.framework.tray.TrayItemUIModel;
import com.lorvolix.mva10.framework.tray.TrayLayouts;

public abstract class TrayItemBinding2 extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final TextView title;
    @Bindable
    protected TrayItemUIModel item;

    /**
     * The views arrive already found in the inflated layout and stay fixed for the binding's
     * lifetime.
     */
    protected TrayItemBinding2(final Object _bindingComponent, final View _root, final int _localFieldCount, final LinearLayout container, final AppCompatImageView icon, final TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.icon = icon;
        this.title = title;
    }

    @Nullable
    public TrayItemUIModel getItem() {
        return item;
    }

    public abstract void setItem(@Nullable final TrayItemUIModel item);

    /**
     * Uses the default binding component set on DataBindingUtil and delegates to the four-argument
     * overload.
     */
    @NonNull
    public static TrayItemBinding2 inflate(@NonNull final LayoutInflater inflater,
                                           @Nullable final ViewGroup root,
                                           final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TrayItemBinding2 inflate(@NonNull final LayoutInflater inflater,
                                           @Nullable final ViewGroup root,
                                           final boolean attachToRoot,
                                           @Nullable final Object component) {
        // inflateInternal inflates TrayLayouts.tray_item into root and returns the binding the
        // runtime creates for that layout, which is cast to this type.
        return (TrayItemBinding2) ViewDataBinding.inflateInternal(inflater, TrayLayouts.tray_item, root, attachToRoot, component);
    }
}
