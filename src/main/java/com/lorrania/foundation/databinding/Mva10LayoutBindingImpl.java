/*
 * Connects an Mva10LayoutBinding to its inflated views. mapBindings fills a two-slot array with
 * the root MVA10Layout at 0 and the navHost container at 1, and the private constructor casts
 * these slots into the parent's fields. There are no variables or observable fields, so the dirty
 * flag only records whether the initial pass is pending.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.lorrania.foundation.Ids;
import com.lorrania.foundation.ui.mva10layout.MVA10Layout;

public class Mva10LayoutBindingImpl extends Mva10LayoutBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // navHost is found by its id and placed in slot 1; the root takes slot 0 without needing an
    // entry.
    sViewsWithIds.put(Ids.navHost, 1);
  }

  public Mva10LayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private Mva10LayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (MVA10Layout) bindings[0], (FragmentContainerView) bindings[1]
    );
    // The root is also the mva10Layout field, so its tag is cleared through that field before the
    // binding is attached to the root.
    this.mva10Layout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flag is the whole pass; after it, hasPendingBindings returns false.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
