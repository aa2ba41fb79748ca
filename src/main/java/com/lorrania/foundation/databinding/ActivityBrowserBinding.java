/*
 * Declares the browser screen's binding: six views resolved from the layout and a bindable
 * BrowserViewModel. Reading the model is done here, and storing it is left to a subclass.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.ui.webview.BrowserViewModel;

public abstract class ActivityBrowserBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView forwardIcon;

  @NonNull
  public final ImageView reloadIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final WebView webView;

  @Bindable
  protected BrowserViewModel webViewModel;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its observer slots from it.
   * Each view reference is stored once and never reassigned.
   */
  protected ActivityBrowserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backIcon, ImageView forwardIcon, ImageView reloadIcon, ProgressBar progressBar,
      TextView titleText, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIcon = backIcon;
    this.forwardIcon = forwardIcon;
    this.reloadIcon = reloadIcon;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.webView = webView;
  }

  @Nullable
  public BrowserViewModel getWebViewModel() {
    return webViewModel;
  }

  /**
   * An implementation must store the model and schedule the rebind itself.
   */
  public abstract void setWebViewModel(@Nullable BrowserViewModel webViewModel);

}
