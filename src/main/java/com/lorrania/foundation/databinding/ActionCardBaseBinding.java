/*
 * Holds the eight views of an action card layout and a bindable CvmViewModel, as the base that
 * ActionCardBinding extends. The subclass finds the views in the inflated hierarchy and hands them
 * to the constructor, which only stores them. All wiring of values and listeners happens in the
 * subclass.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.cvm.CvmViewModel;

public abstract class ActionCardBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView title;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final Button positiveButton;
    @NonNull
    public final Button negativeButton;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final ToggleButton toggle;
    @NonNull
    public final ImageView image;
    @NonNull
    public final FrameLayout container;
    /**
     * Written by the subclass's setViewModel and read there at bind time and at event time; it may
     * be null, and then the subclass's event handlers drop the event.
     */
    @Bindable
    protected CvmViewModel viewModel;

    /**
     * _localFieldCount is how many observable slots the subclass registers with
     * updateRegistration; ActionCardBinding passes 2.
     */
    protected ActionCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView title, AppCompatImageView icon, Button positiveButton, Button negativeButton, TextView subtitle, ToggleButton toggle, ImageView image, FrameLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.icon = icon;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.subtitle = subtitle;
        this.toggle = toggle;
        this.image = image;
        this.container = container;
    }
}
