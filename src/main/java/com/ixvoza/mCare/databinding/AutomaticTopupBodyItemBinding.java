/*
 * Abstract binding for the automatic top-up body item layout, holding its single text view and
 * declaring setItem for subclasses. Both inflate overloads end in ViewDataBinding.inflateInternal
 * with R.layout.mva10_automatic_topup_body_item; the shorter one passes DataBindingUtil's default
 * component.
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
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.ui.base.MCareTextView;

public abstract class AutomaticTopupBodyItemBinding extends ViewDataBinding {

    /**
     * Item shown in the text view; the concrete subclass stores it in setItem and reads it when
     * bindings run.
     */
    @Bindable
    protected GenericText mItem;
    @NonNull
    public final MCareTextView text;

    protected AutomaticTopupBodyItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MCareTextView text
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.text = text;
    }

    public abstract void setItem(@Nullable GenericText item);

    @NonNull
    public static AutomaticTopupBodyItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot follows the LayoutInflater rule: when true, the inflated view is added to
        // root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static AutomaticTopupBodyItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<AutomaticTopupBodyItemBinding>inflateInternal(inflater, R.layout.mva10_automatic_topup_body_item, root, attachToRoot, component);
    }

}
