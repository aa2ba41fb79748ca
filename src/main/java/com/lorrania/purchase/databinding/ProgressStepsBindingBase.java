/*
 * Declares the bindable state of the progress step strip: a visibility flag, the step labels and
 * the current step index. Subclasses must supply setters for the labels and the current step; no
 * setter for visible is declared here.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import java.util.List;

public abstract class ProgressStepsBindingBase extends ViewDataBinding {
    @Bindable
    protected Boolean visible;
    @Bindable
    protected List<String> stepLabels;
    @Bindable
    protected Integer currentStep;

    protected ProgressStepsBindingBase(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setCurrentStep(@Nullable Integer currentStep);
    public abstract void setStepLabels(@Nullable List<String> stepLabels);
}
