/*
 * Drives the Tobi view from a TobiState. Five ObservableFields on the state are registered as
 * local fields 0 to 4, each change sets its own dirty bit, and executeBindings reruns only the
 * groups whose mask contains a set bit. The bits are 0x1 tobiMode, 0x2 drawable, 0x4 visible, 0x8
 * imageResId, 0x10 layoutType, 0x20 replaced view model and 0x40 full invalidation. Every group
 * mask contains 0x20 and 0x40, so replacing the model or invalidating redoes every group, while a
 * single field change redoes only its own group.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrania.foundation.BR;
import com.lorrania.foundation.ui.tobi.TobiMode;
import com.lorrania.foundation.ui.tobi.TobiState;

public class TobiBindingImpl extends TobiBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No view has an id entry. The root, the animation view and the image view are all found
    // through their binding tags and fill a three-slot array, with animationView at 1 and
    // imageView at 2.
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final FrameLayout mboundView0;

  public TobiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private TobiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 5 gives one observer slot to each TobiState field read in
    // executeBindings.
    super(bindingComponent, root, 5, (AppCompatImageView) bindings[2],
        (LottieAnimationView) bindings[1]);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.animationView.setTag(null);
    this.imageView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x40 is the full-invalidation bit, and every group mask contains it.
      mDirtyFlags = 0x40L;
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
      setViewModel((TobiState) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable TobiState ViewModel) {
    this.viewModel = ViewModel;
    synchronized (this) {
      // 0x20 marks a new state object. Because every group mask includes it, the next pass
      // re-reads and re-registers all five fields.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Each slot number matches the updateRegistration call for that field in executeBindings, and
    // each handler sets only that slot's bit.
    switch (localFieldId) {
      case 0:
        return onChangeTobiType((androidx.databinding.ObservableField<com.lorrania.foundation.ui.tobi.TobiMode>) object, fieldId);
      case 1:
        return onChangeImage((androidx.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
      case 2:
        return onChangeSelected((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
      case 3:
        return onChangeIndex((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
      case 4:
        return onChangeTobiState((androidx.databinding.ObservableField<com.lorrania.foundation.ui.tobi.LottieAnimationMarker>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeTobiType(
      androidx.databinding.ObservableField<com.lorrania.foundation.ui.tobi.TobiMode> TobiType,
      int fieldId) {
    // Only a whole-field change (BR._all), which is what ObservableField.set reports, marks bit
    // 0x1; any other property id is ignored and returns false.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeImage(
      androidx.databinding.ObservableField<android.graphics.drawable.Drawable> Image, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeSelected(
      androidx.databinding.ObservableField<java.lang.Boolean> Selected, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeIndex(androidx.databinding.ObservableField<java.lang.Integer> Index,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeTobiState(
      androidx.databinding.ObservableField<com.lorrania.foundation.ui.tobi.LottieAnimationMarker> TobiState,
      int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        // Slot 4 holds the layoutType field. Its bit 0x10 joins 0x8 in the animation group.
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // The flags are copied and cleared under the lock, so a change made during the pass
      // schedules another pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    TobiState viewModel = this.viewModel;
    androidx.databinding.ObservableField<com.lorrania.foundation.ui.tobi.TobiMode> viewModelTobiMode = null;
    com.lorrania.foundation.ui.tobi.TobiMode viewModelTobiModeGetValue = null;
    boolean viewModelTobiModeGetValueTOBI = false;
    int animationViewAndroidInt8AnimationViewAndroidInt0 = 0;
    androidx.databinding.ObservableField<android.graphics.drawable.Drawable> viewModelDrawable = null;
    android.graphics.drawable.Drawable viewModelDrawableGet = null;
    androidx.databinding.ObservableField<java.lang.Boolean> viewModelVisible = null;
    boolean viewModelVisibleGet = false;
    androidx.databinding.ObservableField<java.lang.Integer> viewModelImageResId = null;
    androidx.databinding.ObservableField<com.lorrania.foundation.ui.tobi.LottieAnimationMarker> viewModelLayoutType = null;
    com.lorrania.foundation.ui.tobi.LottieAnimationMarker viewModelLayoutTypeGet = null;
    boolean viewModelTobiModeGetValueTOBILESS = false;
    int viewModelImageResIdGet = 0;
    int imageViewAndroidInt8ImageViewAndroidInt0 = 0;

    if ((dirtyFlags & 0x7fL) != 0) {


      // 0x61 is the tobiMode bit 0x1 plus 0x20 and 0x40; only this group reads tobiMode.
      if ((dirtyFlags & 0x61L) != 0) {

        // read viewModel.tobiMode
        if (viewModel != null) {
          viewModelTobiMode = viewModel.getTobiMode();
        }
        // Registers the current tobiMode field in slot 0 and replaces any earlier one; a null
        // field clears the slot.
        updateRegistration(0, viewModelTobiMode);


        if ((dirtyFlags & 0x61L) != 0) {
          // read viewModel.tobiMode.get()
          if (viewModelTobiMode != null) {
            viewModelTobiModeGetValue = viewModelTobiMode.get();
          }

          // A null mode matches neither TOBI nor TOBILESS, so both views get GONE.
          viewModelTobiModeGetValueTOBI = (viewModelTobiModeGetValue) == (TobiMode.TOBI);
          // read viewModel.tobiMode.get() == TobiMode.TOBILESS
          viewModelTobiModeGetValueTOBILESS = (viewModelTobiModeGetValue) == (TobiMode.TOBILESS);
          if ((dirtyFlags & 0x61L) != 0) {
            if (viewModelTobiModeGetValueTOBI) {
              // Bits 0x80 to 0x400 record on the local copy which comparison branches were taken;
              // the group checks below test only the low seven bits.
              dirtyFlags |= 0x100L;
            }
            else {
              dirtyFlags |= 0x80L;
            }
          }
          if ((dirtyFlags & 0x61L) != 0) {
            if (viewModelTobiModeGetValueTOBILESS) {
              dirtyFlags |= 0x400L;
            }
            else {
              dirtyFlags |= 0x200L;
            }
          }

          // read viewModel.tobiMode.get() == TobiMode.TOBI ? android.view.View.VISIBLE : android.view.View.GONE
          animationViewAndroidInt8AnimationViewAndroidInt0 = ((viewModelTobiModeGetValueTOBI) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
          // read viewModel.tobiMode.get() == TobiMode.TOBILESS ? android.view.View.VISIBLE : android.view.View.GONE
          imageViewAndroidInt8ImageViewAndroidInt0 = ((viewModelTobiModeGetValueTOBILESS) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
      }
    }

    // 0x62 combines the drawable bit 0x2 with 0x20 and 0x40.
    if ((dirtyFlags & 0x62L) != 0) {

      // read viewModel.drawable
      if (viewModel != null) {
        viewModelDrawable = viewModel.getDrawable();
      }
      updateRegistration(1, viewModelDrawable);


      if (viewModelDrawable != null) {
        // read viewModel.drawable.get()
        viewModelDrawableGet = viewModelDrawable.get();
      }
    }
    // 0x64 combines the visible bit 0x4 with 0x20 and 0x40; safeUnbox turns a null Boolean into
    // false.
    if ((dirtyFlags & 0x64L) != 0) {

      // read viewModel.visible
      if (viewModel != null) {
        viewModelVisible = viewModel.getVisible();
      }
      updateRegistration(2, viewModelVisible);


      if (viewModelVisible != null) {
        // read viewModel.visible.get()
        viewModelVisibleGet = ViewDataBinding.safeUnbox(viewModelVisible.get());
      }
    }
    // imageResId (0x8) and layoutType (0x10) share mask 0x78 because both feed the same animation
    // call, so a change to either re-reads both. A null imageResId value unboxes to 0.
    if ((dirtyFlags & 0x78L) != 0) {

        // read viewModel.imageResId
        if (viewModel != null) {
          viewModelImageResId = viewModel.getImageResId();
        }
        updateRegistration(3, viewModelImageResId);

        // read viewModel.layoutType
        if (viewModel != null) {
          viewModelLayoutType = viewModel.getLayoutType();
        }
        updateRegistration(4, viewModelLayoutType);


        if (viewModelImageResId != null) {
          // read viewModel.imageResId.get()
          viewModelImageResIdGet = ViewDataBinding.safeUnbox(viewModelImageResId.get());
        }

        if (viewModelLayoutType != null) {
          // read viewModel.layoutType.get()
          viewModelLayoutTypeGet = viewModelLayoutType.get();
        }
    }
    // In TOBI mode animationView is VISIBLE and imageView is GONE; TOBILESS gives the reverse, and
    // any other mode, or null, hides both.
    if ((dirtyFlags & 0x61L) != 0) {

      this.animationView.setVisibility(animationViewAndroidInt8AnimationViewAndroidInt0);
      this.imageView.setVisibility(imageViewAndroidInt8ImageViewAndroidInt0);
    }
    if ((dirtyFlags & 0x62L) != 0) {

      // Receives a null drawable when the state or its drawable field is null.
      com.lorrania.foundation.ui.tobi.TobiBindings.bindTobiImage(this.imageView, viewModelDrawableGet);
    }
    if ((dirtyFlags & 0x64L) != 0) {

      // Receives false when the state or its visible value is null.
      com.lorrania.foundation.ui.tobi.TobiBindings.bindCancelAnimation(this.animationView, viewModelVisibleGet);
    }
    if ((dirtyFlags & 0x78L) != 0) {

      // Receives resource id 0 and a null marker when the state or those fields are null.
      com.lorrania.foundation.ui.tobi.TobiBindings.bindLottieAnimation(this.animationView, viewModelImageResIdGet, viewModelLayoutTypeGet);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
}
