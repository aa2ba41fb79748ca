/*
 * Binds a tutorial screen (an animation, a pager, a page indicator and two buttons) to a
 * TutorialViewModel whose state sits in six ObservableFields and one LiveData. Each observable has
 * its own dirty bit, 0x1 through 0x40, and its own registration slot, 0 through 6; setViewModel
 * sets 0x80 and invalidateAll sets 0x100. executeBindings re-reads and re-registers only the
 * observables whose own bit, 0x80 or 0x100 is set, then updates the matching views in a fixed
 * order. Button taps go through handleClick, which reads the first or second step's action from
 * the view model at tap time.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TutorialViewBinding extends com.lorrania.foundation.databinding.TutorialBinding implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // There are no included layouts and no id-only views, so mapBindings finds all five views
        // in the root array through their layout tags.
        sViewsWithIds = null;
    }

    /**
     * Takes an array of roots; the first is passed to the base class as the binding's root, and
     * setRootTag stores this binding on every root.
     */
    public TutorialViewBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 5, sIncludes, sViewsWithIds));
    }
    private TutorialViewBinding(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Seven observable slots, one for each view model field registered in executeBindings;
        // slot numbers match the onFieldChange cases.
        super(bindingComponent, roots[0], 7
            , (android.widget.Button) bindings[3]
            , (com.lorrania.foundation.ui.bubblepagerindicator.BubblePageIndicator) bindings[2]
            , (android.widget.Button) bindings[4]
            , (com.airbnb.lottie.LottieAnimationView) bindings[0]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        this.primaryButton.setTag(null);
        this.pageIndicator.setTag(null);
        this.secondaryButton.setTag(null);
        this.animationView.setTag(null);
        this.pager.setTag(null);
        setRootTag(roots);
        // listeners
        mSecondaryClickListener = new com.lorrania.foundation.generated.callback.ClickCallback(this, 2);
        // These ids come back to handleClick as sourceId: 1 for the primary button and 2 for the
        // secondary.
        mPrimaryClickListener = new com.lorrania.foundation.generated.callback.ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x100 is left. Every section mask in executeBindings (0x181, 0x182,
                // 0x184, 0x188, 0x190, 0x1a0, 0x1c0) includes it, so the first pass binds every
                // view and attaches both click listeners.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.lorrania.foundation.BR.viewModel == variableId) {
            setViewModel((com.lorrania.foundation.ui.tutorialView.TutorialViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.lorrania.foundation.ui.tutorialView.TutorialViewModel ViewModel) {
        // Setting the view model registers nothing itself; bit 0x80 makes the next pass re-read
        // every observable from the new view model and move each registration slot to it, which
        // drops the old model's fields.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Tells listeners of this binding's own viewModel property; the views themselves change
        // only when the requested rebind runs.
        notifyPropertyChanged(com.lorrania.foundation.BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case maps a registration slot to its dirty bit: slot 0 first step 0x1, 1 second
        // step 0x2, 2 visible 0x4, 3 current page 0x8, 4 animation resource 0x10, 5 loading 0x20,
        // 6 current item 0x40. An unknown slot returns false and changes nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelFirstStep((androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep>) object, fieldId);
            case 1 :
                return onChangeViewModelSecondStep((androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep>) object, fieldId);
            case 2 :
                return onChangeViewModelVisible((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelCurrentPage((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelAnimationRes((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelLoadingLoading((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelCurrentItem((androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialItem>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFirstStep(androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep> ViewModelFirstStep, int fieldId) {
        // As in every handler below, only a whole-object notification sets the bit; a notification
        // for a single property id returns false and triggers no rebind.
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecondStep(androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep> ViewModelSecondStep, int fieldId) {
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVisible(androidx.databinding.ObservableField<java.lang.Boolean> ViewModelVisible, int fieldId) {
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentPage(androidx.databinding.ObservableField<java.lang.Integer> ViewModelCurrentPage, int fieldId) {
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAnimationRes(androidx.databinding.ObservableField<java.lang.Integer> ViewModelAnimationRes, int fieldId) {
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadingLoading(androidx.lifecycle.MediatorLiveData<java.lang.Boolean> ViewModelLoadingLoading, int fieldId) {
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentItem(androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialItem> ViewModelCurrentItem, int fieldId) {
        if (fieldId == com.lorrania.foundation.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared under the lock, so a change arriving mid-pass sets a
            // new bit and schedules another pass rather than being lost.
            mDirtyFlags = 0;
        }
        com.lorrania.foundation.ui.tutorialView.TutorialViewModel viewModel = this.viewModel;
        java.lang.String viewModelFirstStepGetText = null;
        java.lang.String viewModelSecondStepGetText = null;
        int viewModelVisibleViewVISIBLEViewGONE = 0;
        int viewModelCurrentPageSafeUnbox = 0;
        java.lang.Integer viewModelAnimationResGet = null;
        int animationViewVISIBLETutorialAnimationGONE = 0;
        com.lorrania.foundation.ui.tutorialView.TutorialItem viewModelCurrentItemGet = null;

        // Each block below runs when its own observable bit, 0x80 or 0x100 is set. For example,
        // when only visible changed, dirtyFlags is 0x4, so only the 0x184 block reads and
        // re-registers its field and only the secondary button's visibility is updated.
        if ((dirtyFlags & 0x1ffL) != 0) {
            if ((dirtyFlags & 0x181L) != 0) {
                androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep> viewModelFirstStep = null;
                if (viewModel != null) {
                    // read viewModel.firstStep
                    viewModelFirstStep = viewModel.getFirstStep();
                }
                // Called even when the field is null: a null view model or field unregisters slot
                // 0, and the primary text stays null.
                updateRegistration(0, viewModelFirstStep);
                com.lorrania.foundation.ui.tutorialView.TutorialStep viewModelFirstStepGet = null;
                if (viewModelFirstStep != null) {
                    // read viewModel.firstStep.get()
                    viewModelFirstStepGet = viewModelFirstStep.get();
                }
                if (viewModelFirstStepGet != null) {
                    // read viewModel.firstStep.get().text
                    viewModelFirstStepGetText = viewModelFirstStepGet.getText();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep> viewModelSecondStep = null;
                if (viewModel != null) {
                    // read viewModel.secondStep
                    viewModelSecondStep = viewModel.getSecondStep();
                }
                // The same pattern for slot 1; a missing second step leaves the secondary button
                // text null.
                updateRegistration(1, viewModelSecondStep);
                com.lorrania.foundation.ui.tutorialView.TutorialStep viewModelSecondStepGet = null;
                if (viewModelSecondStep != null) {
                    // read viewModel.secondStep.get()
                    viewModelSecondStepGet = viewModelSecondStep.get();
                }
                if (viewModelSecondStepGet != null) {
                    // read viewModel.secondStep.get().text
                    viewModelSecondStepGetText = viewModelSecondStepGet.getText();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                androidx.databinding.ObservableField<java.lang.Boolean> viewModelVisible = null;
                if (viewModel != null) {
                    // read viewModel.visible
                    viewModelVisible = viewModel.getVisible();
                }
                updateRegistration(2, viewModelVisible);
                java.lang.Boolean viewModelVisibleGet = null;
                if (viewModelVisible != null) {
                    // read viewModel.visible.get()
                    viewModelVisibleGet = viewModelVisible.get();
                }
                // safeUnbox turns a null Boolean into false, so a null view model, field or value
                // hides the secondary button with View.GONE.
                boolean viewModelVisibleSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelVisibleGet);
                if((dirtyFlags & 0x184L) != 0) {
                    if(viewModelVisibleSafeUnbox) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                    // read viewModel.visible.get() ? View.VISIBLE : View.GONE
                    viewModelVisibleViewVISIBLEViewGONE = ((viewModelVisibleSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x188L) != 0) {
                androidx.databinding.ObservableField<java.lang.Integer> viewModelCurrentPage = null;
                if (viewModel != null) {
                    // read viewModel.currentPage
                    viewModelCurrentPage = viewModel.getCurrentPage();
                }
                updateRegistration(3, viewModelCurrentPage);
                java.lang.Integer viewModelCurrentPageGet = null;
                if (viewModelCurrentPage != null) {
                    // read viewModel.currentPage.get()
                    viewModelCurrentPageGet = viewModelCurrentPage.get();
                }
                // A null page unboxes to 0, so the pager moves to its first page.
                viewModelCurrentPageSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCurrentPageGet);
            }
            if ((dirtyFlags & 0x190L) != 0) {
                androidx.databinding.ObservableField<java.lang.Integer> viewModelAnimationRes = null;
                if (viewModel != null) {
                    // read viewModel.animationRes
                    viewModelAnimationRes = viewModel.getAnimationRes();
                }
                updateRegistration(4, viewModelAnimationRes);
                // Stays null when the field or its value is missing; the null Integer is passed to
                // setLottieRawResId unchanged.
                if (viewModelAnimationRes != null) {
                    // read viewModel.animationRes.get()
                    viewModelAnimationResGet = viewModelAnimationRes.get();
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                androidx.lifecycle.LiveData viewModelLoadingLoading = null;
                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoadingLoading = viewModel.getLoadingLiveData();
                }
                // Unlike the ObservableField slots, a LiveData is observed only while the binding
                // has a lifecycle owner; its value is read with getValue here either way.
                updateLiveDataRegistration(5, viewModelLoadingLoading);
                java.lang.Boolean viewModelLoadingLoadingGet = null;
                if (viewModelLoadingLoading != null) {
                    // getValue returns null before any value is set; safeUnbox turns that into
                    // false, which makes the animation view View.GONE.
                    viewModelLoadingLoadingGet = (java.lang.Boolean) viewModelLoadingLoading.getValue();
                }
                boolean viewModelLoadingSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingLoadingGet);
                if((dirtyFlags & 0x1a0L) != 0) {
                    if(viewModelLoadingSafeUnbox) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                    animationViewVISIBLETutorialAnimationGONE = ((viewModelLoadingSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialItem> viewModelCurrentItem = null;
                if (viewModel != null) {
                    // read viewModel.currentItem
                    viewModelCurrentItem = viewModel.getCurrentItem();
                }
                // Slot 6; the current item, possibly null, is handed to bindLottieFrame unchanged.
                updateRegistration(6, viewModelCurrentItem);
                if (viewModelCurrentItem != null) {
                    // read viewModel.currentItem.get()
                    viewModelCurrentItemGet = viewModelCurrentItem.get();
                }
            }
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // The listeners are attached only on invalidation; taps resolve the action from the
            // current view model each time, so a new view model or step needs no re-attachment.
            this.primaryButton.setOnClickListener(mPrimaryClickListener);
            this.secondaryButton.setOnClickListener(mSecondaryClickListener);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // Runs for a change of firstStep, a new view model or an invalidation; the text is the
            // first step's text, or null when any link in the chain is missing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryButton, viewModelFirstStepGetText);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryButton, viewModelSecondStepGetText);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            this.secondaryButton.setVisibility(viewModelVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            // When the animation resource and the current item are both dirty, as after
            // setViewModel, the raw resource is set first, the frame is bound next and the
            // visibility is applied last.
            com.lorrania.foundation.utils.ResourceBindingAdapters.setLottieRawResId(this.animationView, viewModelAnimationResGet);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            com.lorrania.foundation.ui.tutorialView.TutorialBindings.bindLottieFrame(this.animationView, viewModelCurrentItemGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            this.animationView.setVisibility(animationViewVISIBLETutorialAnimationGONE);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            this.pager.setCurrentItem(viewModelCurrentPageSafeUnbox);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View viewSourceCallback) {
        // sourceId is the id given to the ClickCallback: 2 runs the second step's action and 1 the
        // first step's. Each case reads the view model at tap time, and a null at any level (view
        // model, field, step or action) makes the tap do nothing.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                com.lorrania.foundation.ui.tutorialView.TutorialViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep> viewModelSecondStep = viewModel.getSecondStep();
                    if (viewModelSecondStep != null) {
                        com.lorrania.foundation.ui.tutorialView.TutorialStep viewModelSecondStepGet = viewModelSecondStep.get();
                        if (viewModelSecondStepGet != null) {
                            kotlin.jvm.functions.Function0<kotlin.Unit> viewModelSecondStepGetAction = viewModelSecondStepGet.getAction();
                            if (viewModelSecondStepGetAction != null) {
                                viewModelSecondStepGetAction.invoke();
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                com.lorrania.foundation.ui.tutorialView.TutorialViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    androidx.databinding.ObservableField<com.lorrania.foundation.ui.tutorialView.TutorialStep> viewModelFirstStep = viewModel.getFirstStep();
                    if (viewModelFirstStep != null) {
                        com.lorrania.foundation.ui.tutorialView.TutorialStep viewModelFirstStepGet = viewModelFirstStep.get();
                        if (viewModelFirstStepGet != null) {
                            kotlin.jvm.functions.Function0<kotlin.Unit> viewModelFirstStepGetAction = viewModelFirstStepGet.getAction();
                            if (viewModelFirstStepGetAction != null) {
                                viewModelFirstStepGetAction.invoke();
                            }
                        }
                    }
                }
                break;
            }
        }
    }
    @Nullable
    private final android.view.View.OnClickListener mSecondaryClickListener;
    @Nullable
    private final android.view.View.OnClickListener mPrimaryClickListener;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
