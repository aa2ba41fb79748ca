/*
 * Abstract binding for the automatic top-up list item that exposes its root linear layout; the
 * subclass hands both that layout and the msisdn text view from mapBindings into this constructor.
 */
package com.ixvoza.mCare.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;

public abstract class AutomaticTopupItemBinding extends ViewDataBinding {

    @NonNull
    public final MCareLinearLayout root;

    protected AutomaticTopupItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MCareLinearLayout root, MCareTextView msisdnText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
    }

}
