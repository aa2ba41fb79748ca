/*
 * Holds the title text view of the automatic top-up empty-list row and inflates
 * mva10_automatic_topup_list_empty_view_item. No binding variable is declared, so callers set the
 * title's text directly through emptyViewTitle.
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
import com.ixvoza.mCare.ui.base.MCareTextView;

public abstract class AutomaticTopupListEmptyViewItemBinding extends ViewDataBinding {
  @NonNull
  public final MCareTextView emptyViewTitle;

  /**
   * Only the title is kept. The root layout stays private to the concrete binding.
   */
  protected AutomaticTopupListEmptyViewItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, MCareTextView emptyViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewTitle = emptyViewTitle;
  }

  @NonNull
  public static AutomaticTopupListEmptyViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AutomaticTopupListEmptyViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates by layout resource id and returns the binding registered for that layout.
    return ViewDataBinding.<AutomaticTopupListEmptyViewItemBinding>inflateInternal(inflater, R.layout.mva10_automatic_topup_list_empty_view_item, root, attachToRoot, component);
  }
}
