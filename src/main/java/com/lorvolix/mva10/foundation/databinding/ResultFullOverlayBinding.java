/*
 * Abstract base for the full-screen result overlay binding. It holds nine views (three images,
 * title, message, footer and caption texts, and two buttons) plus the bindable
 * ResultOverlayViewModel, and its inflate methods inflate layoutResultFullOverlay through
 * ViewDataBinding.inflateInternal. The instance comes from DataBinderMapperImpl.getDataBinder for
 * that layout, a ResultFullOverlayBindingImpl, which fills these fields from its mapped bindings
 * array and implements setModel.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvolix.mva10.foundation.LayoutIds;
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayViewModel;

public abstract class ResultFullOverlayBinding extends ViewDataBinding
{
    @NonNull
    public final AppCompatImageView imageLeft;
    @NonNull
    public final AppCompatImageView imageRight;
    @NonNull
    public final AppCompatImageView imageBottom;
    @NonNull
    public final AppCompatButton primaryButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final AppCompatButton secondaryButton;
    @NonNull
    public final TextView footerText;
    @NonNull
    public final TextView captionText;
    /**
     * May be null; only setModel in the subclass writes it, and it is read again on every click
     * and every binding pass.
     */
    @Bindable
    protected ResultOverlayViewModel model;
    
    /**
     * Fields are final and assigned once; the subclass passes them in an order that differs from
     * their slot order in the bindings array, so argument position decides which view each field
     * holds.
     */
    protected ResultFullOverlayBinding(final Object bindingComponent, final View root, final int localFieldCount, final AppCompatImageView imageLeft, final AppCompatImageView imageRight, final AppCompatImageView imageBottom, final AppCompatButton primaryButton, final TextView titleText, final TextView messageText, final AppCompatButton secondaryButton, final TextView footerText, final TextView captionText) {
        super(bindingComponent, root, localFieldCount);
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.imageBottom = imageBottom;
        this.primaryButton = primaryButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.secondaryButton = secondaryButton;
        this.footerText = footerText;
        this.captionText = captionText;
    }

    @Nullable
    public ResultOverlayViewModel getModel() {
        return model;
    }
    
    @NonNull
    public static ResultFullOverlayBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    @NonNull
    public static ResultFullOverlayBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final Object component) {
        // getDataBinder throws if the inflated root lacks the layout/layout_result_full_overlay_0
        // tag.
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.layoutResultFullOverlay, root, attachToRoot, component);
    }
    
    /**
     * Implemented by ResultFullOverlayBindingImpl, which stores the model and requests a rebind.
     */
    public abstract void setModel(@Nullable final ResultOverlayViewModel p0);
}
