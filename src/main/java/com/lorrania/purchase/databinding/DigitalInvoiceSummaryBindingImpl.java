/*
 * Fills the digital invoice summary layout with fixed localized text and holds no variables or
 * observers. The constructor's invalidateAll sets the single dirty bit, so the first
 * executeBindings pass binds two titles by text key and a description rendered as HTML. Later
 * passes do nothing unless invalidateAll is called again.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.foundation.localization.TextByKeyBindingAdapter;
import com.lorrania.purchase.utils.BindingAdapters;

public class DigitalInvoiceSummaryBindingImpl extends SummaryBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1, the only bit
   * executeBindings tests.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayout mboundView0;

  @NonNull
  private final MaterialTextView mboundView1;

  @NonNull
  private final MaterialTextView mboundView2;

  @NonNull
  private final MaterialTextView mboundView3;

  public DigitalInvoiceSummaryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private DigitalInvoiceSummaryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero observable slots, so there is nothing for onFieldChange to receive.
    super(bindingComponent, root, 0);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (MaterialTextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (MaterialTextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (MaterialTextView) bindings[3];
    this.mboundView3.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only bit this binding uses.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any id without storing anything.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing under the lock means the text is bound once per invalidation, not on every
      // rebind.
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
        TextByKeyBindingAdapter.bindTextByKey(this.mboundView1, "purchase_change_plan_summary_digital_invoice_disabled_left_title", null);
        TextByKeyBindingAdapter.bindTextByKey(this.mboundView2, "purchase_change_plan_summary_digital_invoice_disabled_right_title", null);
        // The description key goes through bindTextKeyAsHtml instead of bindTextByKey, so its text
        // is shown as HTML.
        BindingAdapters.bindTextKeyAsHtml(this.mboundView3, "purchase_change_plan_summary_digital_invoice_disabled_description");
    }
  }

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
}
