/*
 * Declares the abstract binding for the special carousel item layout. It holds the bound
 * CarouselItem in a @Bindable field that subclasses read when they rebind. setCarouselItem is the
 * method offered to change that item, and the static inflate methods create an instance from the
 * layout.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;

public abstract class SpecialCarouselItemBinding extends androidx.databinding.ViewDataBinding {

    /**
     * No views are exposed as fields here; subclasses keep their own references to the views they
     * bind.
     */
    protected SpecialCarouselItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Bindable
    protected com.ixvoza.mCare.model.CarouselItem carouselItem;

    @Deprecated
    @NonNull
    public static SpecialCarouselItemBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only when the binding the library creates for this layout is a subclass
        // of this type.
        return (SpecialCarouselItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.special_carousel_item, root, attachToRoot, component);
    }

    @NonNull
    public static SpecialCarouselItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public abstract void setCarouselItem(@Nullable com.ixvoza.mCare.model.CarouselItem CarouselItem);
}
