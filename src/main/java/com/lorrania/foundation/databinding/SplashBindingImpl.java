/*
 * Keeps the splash icon's drawable in step with the view model's color state. Both setViewModel
 * and changes to the color LiveData set a dirty bit and request a rebind. executeBindings then
 * re-reads the LiveData, re-registers it as observed field 0, and loads either the red or the
 * default splash icon, depending on whether the value is SplashColor.RED. The dirty bits are 0x1
 * for a color LiveData change, 0x2 for a replaced view model and 0x4 for full invalidation.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.BR;
import com.lorrania.foundation.DrawableIds;
import com.lorrania.foundation.Ids;
import com.lorrania.foundation.splash.SplashColor;
import com.lorrania.foundation.splash.SplashViewModel;
import com.lorrania.foundation.ui.circularreveal.CircularRevealImageView;

public class SplashBindingImpl extends SplashBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only these three views are found by id. The icon (slot 1) is reached through its binding
    // tag, and slot 0 is the root.
    sViewsWithIds.put(Ids.firstCircle, 2);
    sViewsWithIds.put(Ids.frame, 3);
    sViewsWithIds.put(Ids.secondCircle, 4);
  }

  // views
  @NonNull
  private final ConstraintLayout mboundView0;

  public SplashBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private SplashBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves observer slot 0 for the color LiveData.
    super(bindingComponent, root, 1, (CircularRevealImageView) bindings[2],
        (FrameLayout) bindings[3], (ImageView) bindings[4], (ImageView) bindings[1]
    );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // mapBindings found the root and the icon through their tags; clearing those tags leaves only
    // the root tag that setRootTag sets.
    this.icon.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x4 is the full-invalidation bit. It falls inside the 0x7 mask, so the next pass reloads
      // the icon.
      mDirtyFlags = 0x4L;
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
    if (BR.viewModel == variableId) {
      setViewModel((SplashViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable SplashViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized (this) {
      // 0x2 marks a new view model; on the next pass the LiveData registration moves to the new
      // model's color state.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        // Slot 0 is the color LiveData registered in executeBindings.
        return onChangeSplashState((androidx.lifecycle.MutableLiveData<com.lorrania.foundation.splash.SplashColor>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeSplashState(
      androidx.lifecycle.MutableLiveData<com.lorrania.foundation.splash.SplashColor> SplashState,
      int fieldId) {
    // Only a whole-object change (BR._all) marks bit 0x1. Returning true tells the base class that
    // a rebind is needed.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // The flags are copied and cleared under the lock. A change that arrives during the pass
      // then sets fresh bits and schedules another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SplashViewModel viewModel = this.viewModel;
    androidx.lifecycle.MutableLiveData<com.lorrania.foundation.splash.SplashColor> viewModelSplashState = null;
    com.lorrania.foundation.splash.SplashColor viewModelSplashStateGetValue = null;
    boolean viewModelSplashStateGetValueRED = false;
    android.graphics.drawable.Drawable iconAndroidxAppcompatContentResAppCompatResourcesGetDrawableIconGetContextViewModelSplashStateGetValueRED1ViewModelSplashStateGetValueRED0 = null;

    // All three dirty bits fall inside 0x7, so any change re-reads the whole chain: view model,
    // color LiveData, value.
    if ((dirtyFlags & 0x7L) != 0) {

      // read viewModel.splashState
      viewModelSplashState = null;
      if (viewModel != null) {
        viewModelSplashState = viewModel.getColorState();
      }
      // Registers the current LiveData as field 0 and drops the previous one if the view model
      // changed; a null view model clears the registration. LiveData updates reach onFieldChange
      // only after a lifecycle owner has been set on the binding.
      updateLiveDataRegistration(0, viewModelSplashState);


      if ((dirtyFlags & 0x7L) != 0) {
        // read viewModel.splashState.getValue()
        viewModelSplashStateGetValue = null;
        // read viewModel.splashState.getValue() == SplashColor.RED
        viewModelSplashStateGetValueRED = false;
        if (viewModelSplashState != null) {
          viewModelSplashStateGetValue = viewModelSplashState.getValue();
        }

        // A null view model, a null LiveData and a null value all compare unequal to RED, so each
        // of them gives the default icon.
        viewModelSplashStateGetValueRED = (viewModelSplashStateGetValue) == (SplashColor.RED);
        if ((dirtyFlags & 0x7L) != 0) {
          if (viewModelSplashStateGetValueRED) {
            // Bits 0x10 and 0x8 record on the local copy which branch was taken; the checks that
            // follow test only 0x7.
            dirtyFlags |= 0x10L;
          }
          else {
            dirtyFlags |= 0x8L;
          }
        }

        // read viewModel.splashState.getValue() == SplashColor.RED ? red splash icon : default splash icon
        iconAndroidxAppcompatContentResAppCompatResourcesGetDrawableIconGetContextViewModelSplashStateGetValueRED1ViewModelSplashStateGetValueRED0 = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.icon.getContext(), viewModelSplashStateGetValueRED ? DrawableIds.splashIconRed : DrawableIds.splashIconDefault);
      }
    }
    // The drawable is applied whenever any bit in 0x7 is set. For example, setViewModel (0x2) with
    // a RED value sets the icon to splashIconRed.
    if ((dirtyFlags & 0x7L) != 0) {

      androidx.databinding.adapters.ImageViewBindingAdapter
            .setImageDrawable(this.icon, iconAndroidxAppcompatContentResAppCompatResourcesGetDrawableIconGetContextViewModelSplashStateGetValueRED1ViewModelSplashStateGetValueRED0);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
