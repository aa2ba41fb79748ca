/*
 * Builds a ButtonTextBinding from an inflated layout. The public constructor has mapBindings walk
 * the view tree into a five-slot array, and the private constructor casts those slots into typed
 * views. The layout binds no variables and observes no fields, so the dirty flag only records
 * whether the initial pass is still pending: invalidateAll sets it and schedules a rebind, and
 * executeBindings clears it.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.Ids;

public class ButtonTextBindingImpl extends ButtonTextBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // These slot numbers are the array indexes the private constructor casts: icon 1,
    // secondaryText 2, primaryText 3, button 4. Slot 0 is the root.
    sViewsWithIds.put(Ids.icon, 1);
    sViewsWithIds.put(Ids.secondaryText, 2);
    sViewsWithIds.put(Ids.primaryText, 3);
    sViewsWithIds.put(Ids.button, 4);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public ButtonTextBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Array size 5 covers the root plus the four views mapped by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ButtonTextBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (Button) bindings[4], (TextView) bindings[3],
        (TextView) bindings[2], (ImageView) bindings[1]
    );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clearing the root's tag removes the marker mapBindings used to find it; setRootTag then
    // attaches this binding to the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the single dirty bit and requests the first bind, so hasPendingBindings reports true
    // until executeBindings runs.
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
    // Accepts any variable id and reports it as set without storing anything, because there is no
    // variable to hold.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no observed field can mark the binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    // There is nothing to bind; clearing the flag is the whole pass, after which the binding
    // reports no pending work.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
