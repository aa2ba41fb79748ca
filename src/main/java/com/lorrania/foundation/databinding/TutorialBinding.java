/*
 * Abstract binding holder for the tutorial screen. It exposes the pager, the page indicator, the
 * primary and secondary buttons and the Lottie animation view, and holds the TutorialViewModel set
 * as the viewModel variable. The concrete subclass resolves each view from the inflated layout and
 * passes it into the constructor, which stores it in a final field.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrania.foundation.ui.bubblepagerindicator.BubblePageIndicator;
import com.lorrania.foundation.ui.tutorialView.TutorialViewModel;

public abstract class TutorialBinding extends ViewDataBinding {

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final BubblePageIndicator pageIndicator;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @Bindable
  protected TutorialViewModel viewModel;

  protected TutorialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button primaryButton, BubblePageIndicator pageIndicator, Button secondaryButton,
      LottieAnimationView animationView, ViewPager2 pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.pageIndicator = pageIndicator;
    this.secondaryButton = secondaryButton;
    this.animationView = animationView;
    this.pager = pager;
  }
}
