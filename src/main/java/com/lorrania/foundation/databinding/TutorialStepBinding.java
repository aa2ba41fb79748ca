/*
 * Abstract holder for a tutorial step row: an icon and a label view, plus the tutorial item and
 * enabled variables that a concrete binding sets and observes.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.tutorialView.TutorialItem;

public abstract class TutorialStepBinding extends ViewDataBinding {
  @Bindable
  protected TutorialItem tutorialStep;
  /**
   * A boxed Boolean, so it can be null as well as true or false.
   */
  @Bindable
  protected Boolean enabled;
  @NonNull
  public final ImageView icon;
  @NonNull
  public final TextView label;

  protected TutorialStepBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.label = label;
  }
}
