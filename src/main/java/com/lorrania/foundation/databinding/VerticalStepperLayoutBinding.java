/*
 * Declares a binding with one LinearLayout, stepperContainer, plus two bindable fields, a
 * FragmentManager and a ProgressStepsViewModel. No getters or setters for them are declared here,
 * so only subclasses can reach them.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;

import com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepsViewModel;

public abstract class VerticalStepperLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout stepperContainer;

  @Bindable
  protected FragmentManager fragmentManager;

  @Bindable
  protected ProgressStepsViewModel verticalStepViewModel;

  protected VerticalStepperLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout stepperContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stepperContainer = stepperContainer;
  }

}
