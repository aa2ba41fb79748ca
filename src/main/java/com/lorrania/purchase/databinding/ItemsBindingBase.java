/*
 * Declares the incompatibilities list binding: a public RecyclerView plus bindable items and
 * descriptionArgs values. Subclasses store and apply those values through the two abstract
 * setters. No inflate method is offered here, so instances come from a subclass constructor.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;

public abstract class ItemsBindingBase extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @Bindable
    protected List<String> items;
    @Bindable
    protected String[] descriptionArgs;

    protected ItemsBindingBase(Object _bindingComponent, View _root, int _localFieldCount, MaterialTextView headerView, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setItems(@Nullable List<String> items);
    public abstract void setDescriptionArgs(@Nullable String[] descriptionArgs);
}
