/*
 * Abstract base for a binding with a ConstraintLayout and a RecyclerView; it forwards only the
 * component, root and field count to ViewDataBinding and keeps neither view.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ConstraintRecyclerBinding extends ViewDataBinding {

    protected ConstraintRecyclerBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout layout, RecyclerView rootView) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
