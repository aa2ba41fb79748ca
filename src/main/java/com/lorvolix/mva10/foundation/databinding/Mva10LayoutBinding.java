package com.lorvolix.mva10.foundation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.mva10layout.Mva10LayoutModel;
import com.lorrania.foundation.ui.mva10layout.ResourceImageView;
import com.lorvolix.mva10.foundation.LayoutIds;

/**
 * Binding for the mva10 layout. It exposes seven views as public fields and holds the bindable
 * view state that a subclass renders into them.
 */
public abstract class Mva10LayoutBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView closeButton;
    @NonNull
    public final AppCompatImageView backButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final View topBar;
    @NonNull
    public final View bottomBar;
    @NonNull
    public final FrameLayout overlayFrame;
    /**
     * Set only through setViewState; the subclass reads it in each binding pass.
     */
    @Bindable
    protected Mva10LayoutModel viewState;

    protected Mva10LayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 AppCompatImageView closeButton, AppCompatImageView backButton,
                                 ResourceImageView backgroundImage, TextView titleText,
                                 FrameLayout contentFrame, NestedScrollView scrollableContent, View topBar,
                                 View bottomBar, FrameLayout overlayFrame, ResourceImageView animationFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.backButton = backButton;
        this.titleText = titleText;
        this.contentFrame = contentFrame;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.overlayFrame = overlayFrame;
    }

    @Nullable
    public Mva10LayoutModel getViewState() {
        return viewState;
    }

    /**
     * Inflates the layout described by the binding.
     *
     * @param inflater  The {@link LayoutInflater} used to inflate the
     *                  view hierarchy.
     * @param container An optional parent {@link ViewGroup} for the
     *                  inflated view hierarchy.
     * @param attachToParent Whether to attach the root of the view
     *                       hierarchy to the parent {@code container}.
     * @return The binding of the inflated layout.
     */
    @NonNull
    public static Mva10LayoutBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup container, boolean attachToParent) {
        // Uses the default component from DataBindingUtil, so callers who have no component of
        // their own get the app-wide one.
        return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates the layout described by the binding.
     *
     * @param inflater  The {@link LayoutInflater} used to inflate the
     *                  view hierarchy.
     * @param container An optional parent {@link ViewGroup} for the
     *                  inflated view hierarchy.
     * @param attachToParent Whether to attach the root of the view
     *                       hierarchy to the parent {@code container}.
     * @param component The binding component to inflate with.
     * @return The binding of the inflated layout.
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     */
    @Deprecated
    @NonNull
    public static Mva10LayoutBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup container, boolean attachToParent,
                                             @Nullable Object component) {
        // LayoutIds.mva10_layout must inflate to a binding of this type, because inflateInternal's
        // result is cast to Mva10LayoutBinding.
        return ViewDataBinding.<Mva10LayoutBinding>inflateInternal(inflater, LayoutIds.mva10_layout, container, attachToParent, component);
    }

    /**
     * Null is allowed. The implementation registers the new model for change events and schedules
     * a rebind.
     */
    public abstract void setViewState(@Nullable Mva10LayoutModel viewState);
}
