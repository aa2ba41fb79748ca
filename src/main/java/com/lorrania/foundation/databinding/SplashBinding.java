/*
 * Abstract binding holder for the splash screen. It exposes the frame and icon views and holds the
 * SplashViewModel set as the viewModel variable, which the subclass reads when it picks the icon
 * drawable.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.splash.SplashViewModel;
import com.lorrania.foundation.ui.circularreveal.CircularRevealImageView;

public abstract class SplashBinding extends ViewDataBinding {
  @NonNull

  public final FrameLayout frame;

  @NonNull

  public final ImageView icon;

  @Bindable
  protected SplashViewModel viewModel;

  protected SplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularRevealImageView firstCircle, FrameLayout frame, ImageView secondCircle,
      ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.icon = icon;
  }
}
