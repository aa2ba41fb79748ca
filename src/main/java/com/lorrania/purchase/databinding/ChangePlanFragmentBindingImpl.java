/*
 * Drives the change-plan screen from four variables and one nested binding. Setters and observer
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings then reads the
 * progress model's step labels and current index, and passes title, banner config and fragment
 * manager to ChangePlanBindingAdapters.bindPlanBanner. It also pushes the step values into the
 * included progress binding before running that binding's own pending work. The nested binding is
 * invalidated, checked for pending work and given the lifecycle owner together with this one.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.lorrania.purchase.BR2;
import com.lorrania.purchase.PurchaseIds;
import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.ui.changeplan.banner.BannerConfig;
import com.lorrania.purchase.ui.changeplan.progress.ChangePlanProgress;
import com.lorrania.purchase.ui.changeplan.utils.ChangePlanBindingAdapters;

import java.util.List;

public class ChangePlanFragmentBindingImpl extends ChangePlanFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Bits: 0x1 progressLayout, 0x2 progressModel, 0x4 its progress ObservableInt, 0x8 title, 0x10
   * fragmentManager, 0x20 banner config, 0x40 invalidate all.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final NestedScrollView mboundView0;

  @NonNull
  private final LinearLayout mboundView1;

  public ChangePlanFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five binding slots: root 0, LinearLayout 1, progressContainer 2, the included progress
    // binding 3 and bannerContainer 4, as laid out by sIncludes and sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ChangePlanFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Local field count 3: slot 0 is progressLayout, slot 1 progressModel, slot 2 the model's
    // ObservableInt progress.
    super(bindingComponent, root, 3
        , (FrameLayout) bindings[4]
        , (FrameLayout) bindings[2]
        , (ProgressStepsBindingBase) bindings[3]
        );
    this.progressContainer.setTag(null);
    this.mboundView0 = (NestedScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    // Registers progressLayout as a child, so it is executed and invalidated along with this
    // binding.
    setContainedBinding(this.progressLayout);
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
    // Pending work in the child counts too, so a caller that waits on this binding also waits for
    // the progress steps.
    if (progressLayout.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 is in every mask of executeBindings, so one full pass follows. The child is
        // invalidated in the same call.
        mDirtyFlags = 64L;
    }
    progressLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR2.title == variableId) {
      setTitle((String) variable);
    }
    else if (BR2.fragmentManager == variableId) {
      setFragmentManager((FragmentManager) variable);
    }
    else if (BR2.progressModel == variableId) {
      setProgressModel((ChangePlanProgress) variable);
    }
    else if (BR2.bannerConfig == variableId) {
      // The BR2.bannerConfig id is what selects setBannerModel here.
      setBannerModel((BannerConfig) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers match the registrations: slot 1 in setProgressModel, slot 2 in executeBindings.
    // Only BR2._all changes set a bit; other property ids return false.
    switch (localFieldId) {
      case 0 :
        return onProgressLayoutChanged((ProgressStepsBindingBase) object, fieldId);
      case 1 :
        return onProgressModelChanged((ChangePlanProgress) object, fieldId);
      case 2 :
        return onProgressIndexChanged((ObservableInt) object, fieldId);
    }
    return false;
  }

  private boolean onProgressLayoutChanged(
      ProgressStepsBindingBase ProgressLayout, int fieldId) {
    if (fieldId == BR2._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onProgressModelChanged(
      ChangePlanProgress ProgressModel, int fieldId) {
    if (fieldId == BR2._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onProgressIndexChanged(
      ObservableInt ProgressModelIndex, int fieldId) {
    if (fieldId == BR2._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setTitle(@Nullable String Title) {
    this.mTitle = Title;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR2.title);
    super.requestRebind();
  }

  @Override
  public void setFragmentManager(@Nullable FragmentManager FragmentManager) {
    this.mFragmentManager = FragmentManager;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(BR2.fragmentManager);
    super.requestRebind();
  }

  @Override
  public void setProgressModel(@Nullable ChangePlanProgress ProgressModel) {
    // Slot 1 now observes the new ChangePlanProgress, or nothing when it is null, so its changes
    // come back through onProgressModelChanged.
    updateRegistration(1, ProgressModel);
    this.mProgressModel = ProgressModel;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR2.progressModel);
    super.requestRebind();
  }

  @Override
  public void setBannerModel(@Nullable BannerConfig BannerModel) {
    this.mBannerModel = BannerModel;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR2.bannerConfig);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The included binding gets the same owner so that any LiveData it binds is observed too.
    progressLayout.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String title = mTitle;
    FragmentManager fragmentManager = mFragmentManager;
    ChangePlanProgress progressModel = mProgressModel;
    int stepIndexValue = 0;
    BannerConfig bannerModel = mBannerModel;
    ObservableInt progressModelIndex = null;
    List stepLabelsValue = null;

    // 0x46 is the progress model, the progress index and all.
    if ((dirtyFlags & 0x46L) != 0) {
        // Labels are re-read only when the model itself changed (0x42); an index change alone
        // skips them.
        if ((dirtyFlags & 0x42L) != 0 && progressModel != null) {
            // read progressModel.stepLabels
            stepLabelsValue = progressModel.getStepLabels();
        }
        if (progressModel != null) {
            // read progressModel.progress
            progressModelIndex = progressModel.getProgress();
        }
        // Slot 2 follows whichever ObservableInt the model currently returns. With no model the
        // slot is cleared and the step index stays 0.
        updateRegistration(2, progressModelIndex);

        if (progressModelIndex != null) {
            // read progressModel.progress.get()
            stepIndexValue = progressModelIndex.get();
        }
    }
    // 0x78 is the title, fragment manager, banner config and all. The adapter gets all three,
    // together with progressContainer, whenever any one of them changes.
    if ((dirtyFlags & 0x78L) != 0) {
        ChangePlanBindingAdapters.bindPlanBanner(this.progressContainer, title, bannerModel, fragmentManager);
    }
    if ((dirtyFlags & 0x46L) != 0) {
        // Example: the progress ObservableInt moves from 1 to 2, and onProgressIndexChanged sets
        // 0x4. The next pass reads 2 and calls setCurrentStep(2). Because 0x4 & 0x42 and 0x4 &
        // 0x78 are both 0, labels and banner are left alone.
        this.progressLayout.setCurrentStep(stepIndexValue);
    }
    if ((dirtyFlags & 0x42L) != 0) {
        this.progressLayout.setStepLabels(stepLabelsValue);
    }
    // Runs after the step values are set, so the child applies them in this same pass.
    executeBindingsOn(progressLayout);
  }

  static {
    // Five binding slots in all; the included progress layout sits inside view index 1, and its
    // binding occupies index 3.
    sIncludes = new ViewDataBinding.IncludedLayouts(5);
    sIncludes.setIncludes(1,
        new String[] {"layout_change_plan_progress"},
        new int[] {3},
        new int[] {PurchaseLayouts.layout_change_plan_progress});
    sViewsWithIds = new SparseIntArray();
    // bannerContainer is found by its id and stored at index 4.
    sViewsWithIds.put(PurchaseIds.banner_container, 4);
  }
}
