/*
 * Base binding for a dialog layout that holds its icon, title and message views and a bindable
 * DialogViewModel slot for subclasses.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.dialog.DialogViewModel;

public abstract class DialogBaseBinding extends ViewDataBinding {

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView message;

    /**
     * No setter in this class writes it; it is protected so subclasses can assign and read it.
     */
    @Bindable
    protected DialogViewModel viewModel;

    /**
     * Each view is final and non-null, assigned once here.
     */
    protected DialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView icon, TextView title, TextView message) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.title = title;
        this.message = message;
    }
}
