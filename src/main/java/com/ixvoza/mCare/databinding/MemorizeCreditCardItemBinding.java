/*
 * Declares the abstract binding for the memorized credit card item layout. It holds the bound card
 * in a @Bindable field and exposes the title view, and its static inflate methods create a binding
 * by inflating that layout. Subclasses implement setCreditCard to store the card and schedule a
 * rebind.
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

public abstract class MemorizeCreditCardItemBinding extends androidx.databinding.ViewDataBinding {

    protected MemorizeCreditCardItemBinding(Object _bindingComponent, View _root, int _localFieldCount, com.ixvoza.mCare.ui.base.MCareTextView cardTitle, com.ixvoza.mCare.ui.base.MCareTextView ccItemDate, com.ixvoza.mCare.ui.base.MCareImageView ccItemIcon, com.ixvoza.mCare.ui.base.MCareTextView ccItemNumber, com.ixvoza.mCare.ui.base.MCareImageView ccItemRemoveIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardTitle = cardTitle;
    }

    @Bindable
    protected com.ixvoza.mCare.model.CreditCard creditCard;
    @NonNull
    public final com.ixvoza.mCare.ui.base.MCareTextView cardTitle;

    @Deprecated
    @NonNull
    public static MemorizeCreditCardItemBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal creates whatever binding the library registers for this layout; the cast
        // succeeds only when that binding is a subclass of this type.
        return (MemorizeCreditCardItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.mva10_memorize_credit_card_item, root, attachToRoot, component);
    }

    @NonNull
    public static MemorizeCreditCardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent, which DataBindingUtil returns as null
        // when none has been set.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public abstract void setCreditCard(@Nullable com.ixvoza.mCare.model.CreditCard CreditCard);
}
