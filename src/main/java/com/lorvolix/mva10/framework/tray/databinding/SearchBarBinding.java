/*
 * Declares the view references and the bindable TrayViewModel used by the search bar binding. A
 * subclass supplies the views through the constructor and implements setViewModel, which stores
 * the model that receives the input's events.
 */
package com.lorvolix.mva10.framework.tray.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.framework.tray.TrayViewModel;

/**
 * Binding for the search bar: the input, its clear button, the container, and the TrayViewModel
 * that handles their events.
 */
public abstract class SearchBarBinding extends ViewDataBinding {
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final AppCompatImageView clearButton;
    @NonNull
    public final ConstraintLayout searchContainer;
    @Bindable
    protected TrayViewModel viewModel;

    /**
     * The views arrive already resolved from the inflated root and are held as final references
     * for the binding's lifetime.
     */
    protected SearchBarBinding(final Object _bindingComponent, final View _root, final int _localFieldCount, final EditText searchInput, final AppCompatImageView clearButton, final ConstraintLayout searchContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.searchInput = searchInput;
        this.clearButton = clearButton;
        this.searchContainer = searchContainer;
    }

    public abstract void setViewModel(@Nullable final TrayViewModel viewModel);
}
