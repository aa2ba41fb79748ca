/*
 * Keeps the browser screen's six views in step with a BrowserViewModel. Five LiveData values of
 * the model are observed through local field slots 0 to 4. A change to one of them, or a new model
 * from setWebViewModel, sets a bit in mDirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits under the lock, re-reads only the groups whose masks they hit, and
 * pushes the values into the views. Clicks on the three icons come back through handleClick, which
 * calls the model if one is set.
 */
package com.lorrania.foundation.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorrania.foundation.BR2;

/**
 * Each ClickCallback carries a source id that handleClick switches on. Id 1 is set on backIcon and
 * calls navigateBack, 2 on reloadIcon and calls reloadPage, and 3 on forwardIcon and calls
 * closeBrowser. The callbacks hold this binding, not the model, and read webViewModel only when
 * clicked.
 */
@SuppressWarnings("unchecked")
public class ActivityBrowserBindingImpl extends ActivityBrowserBinding implements com.lorrania.foundation.generated.callback.ClickCallback.ClickHandler {

    /**
     * Both tables are null because the layout has no included layouts and no views bound only by
     * id, so mapBindings finds every bound view through its tag.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public ActivityBrowserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 7 slots: a ConstraintLayout at index 0 and the six child views at 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityBrowserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of LiveData slots used by updateLiveDataRegistration and onFieldChange.
        // The indices do not follow the parameter order: forwardIcon is bindings[3], reloadIcon
        // bindings[2], titleText bindings[4] and progressBar bindings[5]. Each cast must match the
        // slot that mapBindings fills.
        super(bindingComponent, root, 5
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.webkit.WebView) bindings[6]
            );
        this.backIcon.setTag(null);
        this.forwardIcon.setTag(null);
        this.reloadIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressBar.setTag(null);
        this.titleText.setTag(null);
        this.webView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.lorrania.foundation.generated.callback.ClickCallback(this, 2);
        mCallback7 = new com.lorrania.foundation.generated.callback.ClickCallback(this, 3);
        mCallback5 = new com.lorrania.foundation.generated.callback.ClickCallback(this, 1);
        // Comes last, after the views and callbacks are assigned, because it requests the first
        // full rebind.
        invalidateAll();
    }

    /**
     * Sets only bit 0x40 and replaces any pending bits. That is enough because every mask tested
     * in executeBindings includes 0x40; for example, 0x40 & 0x61 and 0x40 & 0x70 are both nonzero.
     * So all five groups are re-read and the click listeners are set again.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * True whenever any dirty bit is still pending. The check uses the same lock that
     * executeBindings takes the bits under.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only BR2.viewModel and returns false for any other id without changing state. A
     * variable that is not a BrowserViewModel fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR2.viewModel == variableId) {
            setWebViewModel((com.lorrania.foundation.ui.webview.BrowserViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x20 is part of all five group masks (0x61, 0x62, 0x64, 0x68, 0x70). So a new model, or
     * null, makes the next pass re-read and re-register every LiveData. Bit 0x40 is not set, so
     * the click listeners are left as they are.
     */
    @Override
    public void setWebViewModel(@Nullable com.lorrania.foundation.ui.webview.BrowserViewModel WebViewModel) {
        this.webViewModel = WebViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateLiveDataRegistration: 0 progress, 1 loadingState, 2
     * pageTitle, 3 navigationEvent, 4 canGoBack. A true result tells ViewDataBinding the binding
     * is dirty, and an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelProgress((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelLoadingState((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelPageTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelNavigationEvent((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelCanGoBack((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Marks only bit 0x1, so the next pass re-reads progress alone. Field ids other than BR2._all
     * leave the flags untouched and return false. The four handlers below follow the same pattern
     * with bits 0x2, 0x4, 0x8 and 0x10.
     */
    private boolean onChangeViewModelProgress(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelProgress, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadingState(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelLoadingState, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPageTitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPageTitle, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNavigationEvent(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelNavigationEvent, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanGoBack(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelCanGoBack, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * The bits are copied and cleared in one locked step. A change that arrives while the views
     * are being updated therefore sets new bits and leads to another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelProgress = null;
        java.lang.Integer viewModelProgressGetValue = null;
        int viewModelProgressGetValueInt = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelLoadingState = null;
        java.lang.Integer viewModelLoadingStateGetValue = null;
        boolean viewModelLoadingStateInt1 = false;
        int viewModelLoadingStateInt1ViewVISIBLEViewINVISIBLE = 0;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPageTitle = null;
        java.lang.String viewModelPageTitleGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelNavigationEvent = null;
        java.lang.Integer viewModelNavigationEventGetValue = null;
        int viewModelNavigationEventGetValueInt = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelCanGoBack = null;
        java.lang.Boolean viewModelCanGoBackGetValue = null;
        boolean viewModelCanGoBackGetValueBoolean = false;
        int viewModelCanGoBackViewVISIBLEViewGONE = 0;
        // The model is read once, so every group in this pass works from the same instance even if
        // setWebViewModel runs meanwhile.
        com.lorrania.foundation.ui.webview.BrowserViewModel viewModel = webViewModel;

        // 0x7f covers bits 0 to 6, the only ones set outside this method; higher bits are added
        // only to the local copy.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Mask 0x61 is progress (0x1), model (0x20) and invalidate (0x40). Example: if
            // progress posts 42, bit 0x1 is set and only this group and setProgress(42) run,
            // leaving the other four views alone.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getProgress()
                        viewModelProgress = viewModel.getProgress();
                    }
                    // Called even when the LiveData is null, so an observer left from an earlier
                    // model is dropped from slot 0 rather than kept.
                    updateLiveDataRegistration(0, viewModelProgress);


                    if (viewModelProgress != null) {
                        // read viewModel.getProgress().getValue()
                        viewModelProgressGetValue = viewModelProgress.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getProgress().getValue())
                    viewModelProgressGetValueInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelProgressGetValue);
            }

            // A null model, LiveData or value unboxes to 0, so progressBar is INVISIBLE unless
            // loadingState is exactly 1.
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getLoadingState()
                        viewModelLoadingState = viewModel.getLoadingState();
                    }
                    updateLiveDataRegistration(1, viewModelLoadingState);


                    if (viewModelLoadingState != null) {
                        // read viewModel.getLoadingState().getValue()
                        viewModelLoadingStateGetValue = viewModelLoadingState.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getLoadingState().getValue()) == 1
                    viewModelLoadingStateInt1 = (androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoadingStateGetValue)) == (1);
                if((dirtyFlags & 0x62L) != 0) {
                    if(viewModelLoadingStateInt1) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getLoadingState().getValue()) == 1 ? View.VISIBLE : View.INVISIBLE
                    viewModelLoadingStateInt1ViewVISIBLEViewINVISIBLE = ((viewModelLoadingStateInt1) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }

            // pageTitle is not unboxed. A null model, LiveData or value leaves the string null,
            // and it is handed to setText as null.
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getPageTitle()
                        viewModelPageTitle = viewModel.getPageTitle();
                    }
                    updateLiveDataRegistration(2, viewModelPageTitle);


                    if (viewModelPageTitle != null) {
                        // read viewModel.getPageTitle().getValue()
                        viewModelPageTitleGetValue = viewModelPageTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getNavigationEvent()
                        viewModelNavigationEvent = viewModel.getNavigationEvent();
                    }
                    updateLiveDataRegistration(3, viewModelNavigationEvent);


                    if (viewModelNavigationEvent != null) {
                        // read viewModel.getNavigationEvent().getValue()
                        viewModelNavigationEventGetValue = viewModelNavigationEvent.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getNavigationEvent().getValue())
                    viewModelNavigationEventGetValueInt = androidx.databinding.ViewDataBinding.safeUnbox(viewModelNavigationEventGetValue);
            }
            // canGoBack unboxes to false when the model, LiveData or value is null. In that case
            // backIcon becomes GONE rather than INVISIBLE and gives up its space, while true makes
            // it VISIBLE.
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getCanGoBack()
                        viewModelCanGoBack = viewModel.getCanGoBack();
                    }
                    updateLiveDataRegistration(4, viewModelCanGoBack);


                    if (viewModelCanGoBack != null) {
                        // read viewModel.getCanGoBack().getValue()
                        viewModelCanGoBackGetValue = viewModelCanGoBack.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getCanGoBack().getValue())
                    viewModelCanGoBackGetValueBoolean = androidx.databinding.ViewDataBinding.safeUnbox(viewModelCanGoBackGetValue);
                if((dirtyFlags & 0x70L) != 0) {
                    if(viewModelCanGoBackGetValueBoolean) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.getCanGoBack().getValue()) ? View.VISIBLE : View.GONE
                    viewModelCanGoBackViewVISIBLEViewGONE = ((viewModelCanGoBackGetValueBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x40L) != 0) {

            // Only a pass that carries 0x40 sets the listeners, which means the first pass and any
            // pass after invalidateAll.
            this.backIcon.setOnClickListener(mCallback5);
            this.forwardIcon.setOnClickListener(mCallback7);
            this.reloadIcon.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // Uses the value computed in the 0x70 group. When that group did not run, this check
            // is false too, so the default of 0 is never applied to the view.
            this.backIcon.setVisibility(viewModelCanGoBackViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            // The progress LiveData feeds the bar's progress; a null value sets 0.
            this.progressBar.setProgress(viewModelProgressGetValueInt);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.progressBar.setVisibility(viewModelLoadingStateInt1ViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelPageTitleGetValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // Called on each change of bit 0x8, 0x20 or 0x40 with the unboxed navigation event, 0
            // when null.
            com.lorrania.foundation.ui.webview.WebViewBindings.bindPageClickHandler(this.webView, viewModelNavigationEventGetValueInt);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each ClickCallback in the constructor, and any other id does
        // nothing. Each case first copies webViewModel to a local, so the null check and the call
        // use the same reference even if the model is swapped in between. A click with no model
        // set is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // webViewModel
                com.lorrania.foundation.ui.webview.BrowserViewModel webViewModel = this.webViewModel;
                // webViewModel != null
                boolean webViewModelJavaLangObjectNull = false;



                webViewModelJavaLangObjectNull = (webViewModel) != (null);
                if (webViewModelJavaLangObjectNull) {



                    webViewModel.navigateBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // webViewModel
                com.lorrania.foundation.ui.webview.BrowserViewModel webViewModel = this.webViewModel;
                // webViewModel != null
                boolean webViewModelJavaLangObjectNull = false;



                webViewModelJavaLangObjectNull = (webViewModel) != (null);
                if (webViewModelJavaLangObjectNull) {



                    webViewModel.reloadPage();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // webViewModel
                com.lorrania.foundation.ui.webview.BrowserViewModel webViewModel = this.webViewModel;
                // webViewModel != null
                boolean webViewModelJavaLangObjectNull = false;



                webViewModelJavaLangObjectNull = (webViewModel) != (null);
                if (webViewModelJavaLangObjectNull) {



                    webViewModel.closeBrowser();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.progress
        flag 1 (0x2L): viewModel.loadingState
        flag 2 (0x4L): viewModel.pageTitle
        flag 3 (0x8L): viewModel.navigationEvent
        flag 4 (0x10L): viewModel.canGoBack
        flag 5 (0x20L): webViewModel
        flag 6 (0x40L): null
        flag 7 (0x80L): viewModel.canGoBack ? View.VISIBLE : View.GONE
        flag 8 (0x100L): viewModel.canGoBack ? View.VISIBLE : View.GONE
        flag 9 (0x200L): viewModel.loadingState == 1 ? View.VISIBLE : View.INVISIBLE
        flag 10 (0x400L): viewModel.loadingState == 1 ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
