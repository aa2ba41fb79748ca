/*
 * Abstract binding holder for the Tobi view. It exposes the Lottie animation view and the static
 * image view and holds the TobiState set as the viewModel variable, which the subclass reads to
 * choose visibility, image and animation.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrania.foundation.ui.tobi.TobiState;

public abstract class TobiBinding extends ViewDataBinding {

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatImageView imageView;

  @Bindable
  protected TobiState viewModel;

  protected TobiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imageView, LottieAnimationView animationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.animationView = animationView;
  }
}
