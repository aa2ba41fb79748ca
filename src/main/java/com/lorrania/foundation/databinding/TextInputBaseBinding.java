/*
 * Abstract base for text input bindings; it takes three views but passes only the component, root
 * and field count to ViewDataBinding, storing none.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class TextInputBaseBinding extends ViewDataBinding {

    protected TextInputBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView clear, TextInputLayout inputLayout, TextInputEditText input) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
