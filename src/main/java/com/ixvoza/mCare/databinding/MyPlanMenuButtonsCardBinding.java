/*
 * Declares the abstract binding for the My Plan menu buttons card layout. It exposes the title,
 * description, separator and two buttons as public final fields that the constructor fills once.
 * Callers get an instance from the static inflate methods and work with the views directly, since
 * the layout has no binding variables.
 */
package com.ixvoza.mCare.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixvoza.mCare.R;

public abstract class MyPlanMenuButtonsCardBinding extends androidx.databinding.ViewDataBinding {

    /**
     * Subclasses must pass the views in this parameter order; for example, the fifth view argument
     * becomes title and the first becomes separator.
     */
    protected MyPlanMenuButtonsCardBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View buttonscardButtonsSeparator, com.ixvoza.mCare.ui.base.MCareTextView buttonscardDescription, com.ixvoza.mCare.ui.base.MCareButton buttonscardPrimaryButton, com.ixvoza.mCare.ui.base.MCareButton buttonscardSecondaryButton, com.ixvoza.mCare.ui.base.MCareTextView buttonscardTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.separator = buttonscardButtonsSeparator;
        this.description = buttonscardDescription;
        this.primaryButton = buttonscardPrimaryButton;
        this.secondaryButton = buttonscardSecondaryButton;
        this.title = buttonscardTitle;
    }


    @NonNull
    public final android.view.View separator;
    @NonNull
    public final com.ixvoza.mCare.ui.base.MCareTextView description;
    @NonNull
    public final com.ixvoza.mCare.ui.base.MCareButton primaryButton;
    @NonNull
    public final com.ixvoza.mCare.ui.base.MCareButton secondaryButton;
    @NonNull
    public final com.ixvoza.mCare.ui.base.MCareTextView title;

    @Deprecated
    @NonNull
    public static MyPlanMenuButtonsCardBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the buttons card layout; with attachToRoot true the new view is added to root,
        // otherwise root only supplies layout parameters.
        return (MyPlanMenuButtonsCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.mva10_my_plan_menu_buttonscard, root, attachToRoot, component);
    }

    @NonNull
    public static MyPlanMenuButtonsCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default DataBindingComponent, which is null unless one has been set
        // globally.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
