/*
 * Binds a PlanValidationViewModel to a PIN entry screen made of a title, a top label, an error
 * text, a pin row, a pin view, a footer text, a resend text and a proceed button. Seven LiveData
 * values and one ObservableField are registered in slots 0 to 7. A change in a slot sets that
 * slot's bit through onFieldChange, and executeBindings later reads only the dirty values and
 * writes only the views that depend on them. Clicks and an entered pin return through handleClick
 * and handleText, which forward to the current view model and do nothing while it is null.
 * LiveData slots follow changes only while the binding has a lifecycle owner.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.lorrania.purchase.BR2;
import com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel;

@SuppressWarnings("unchecked")
public class ValidationBindingImpl extends ValidationBinding implements com.lorrania.purchase.generated.callback.ClickCallback.ClickHandler, com.lorrania.purchase.generated.callback.PinTextCallback.TextHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bits 0x1 to 0x80 mark observable slots 0 to 7 (canResend, submitting, formattedTime,
     * pinRowHidden, errorMessage, verified, hasError, currentPinCode). 0x200 marks a new view
     * model and 0x400 a full invalidation. The -1 keeps every bit set until the constructor's
     * invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mContainer;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mTopLabel;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mErrorText;
    @NonNull
    private final android.widget.RelativeLayout mPinRow;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mFooterText;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mResendText;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mProceedButton;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mPinClickListener;
    @Nullable
    private final android.view.View.OnClickListener mProceedClickListener;
    @Nullable
    private final android.view.View.OnClickListener mResendClickListener;
    /**
     * Each of these four listeners carries an id that handleClick or handleText uses to pick the
     * action: 1 for a pin view click, 2 for an entered pin, 3 for resend and 4 for proceed.
     */
    @Nullable
    private final com.lorrania.foundation.ui.mva10layout.MVA10PinView.PinViewListener mPinEnteredListener;

    public ValidationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers nine views into an array. The indexes used below are 0 container, 1
        // top label, 2 pin view, 3 error text, 4 pin row, 5 title, 6 footer, 7 resend text and 8
        // proceed button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ValidationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 local fields are the slots 0 to 7 that onFieldChange dispatches on. The views at
        // indexes 5 and 2 become the public titleView and pinView fields.
        super(bindingComponent, root, 8
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (com.lorrania.foundation.ui.mva10layout.MVA10PinView) bindings[2]
        );
        this.titleView.setTag(null);
        this.mContainer = (android.widget.LinearLayout) bindings[0];
        this.mContainer.setTag(null);
        this.mTopLabel = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mTopLabel.setTag(null);
        this.mErrorText = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
        this.mErrorText.setTag(null);
        this.mPinRow = (android.widget.RelativeLayout) bindings[4];
        this.mPinRow.setTag(null);
        this.mFooterText = (androidx.appcompat.widget.AppCompatTextView) bindings[6];
        this.mFooterText.setTag(null);
        this.mResendText = (androidx.appcompat.widget.AppCompatTextView) bindings[7];
        this.mResendText.setTag(null);
        this.mProceedButton = (androidx.appcompat.widget.AppCompatButton) bindings[8];
        this.mProceedButton.setTag(null);
        this.pinView.setTag(null);
        // setRootTag links the binding to its root so DataBindingUtil.getBinding can find it from
        // that view.
        setRootTag(root);
        // listeners
        mPinClickListener = new com.lorrania.purchase.generated.callback.ClickCallback(this, 1);
        // The listeners are built once here and attached to views only during a full-refresh pass
        // (bit 0x400).
        mProceedClickListener = new com.lorrania.purchase.generated.callback.ClickCallback(this, 4);
        mResendClickListener = new com.lorrania.purchase.generated.callback.ClickCallback(this, 3);
        mPinEnteredListener = new com.lorrania.purchase.generated.callback.PinTextCallback(this, 2);
        // The 0x400 pass scheduled here attaches the listeners, sets the fixed-key texts and reads
        // every view model value. With no view model yet, every value is null or false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x400 is part of every mask in executeBindings, so a full refresh rewrites every
            // view, the listeners included.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit, including a slot bit set by onFieldChange, means the views lag
            // behind the data.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Returns true for the fragmentManager and viewModel ids and false for any other. A value
        // of the wrong type throws ClassCastException.
        if (BR2.fragmentManager == variableId) {
            setFragmentManager((androidx.fragment.app.FragmentManager) variable);
        } else if (BR2.viewModel == variableId) {
            setViewModel((com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFragmentManager(@Nullable androidx.fragment.app.FragmentManager FragmentManager) {
    }

    @Override
    public void setViewModel(@Nullable com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x200 rereads every view model value, re-registers every slot and rebinds the top
            // label. It leaves alone the listeners and fixed-key texts that only 0x400 sets.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The casts match the types registered in executeBindings: slot 4 holds an ObservableField
        // and the other slots hold LiveData. An unknown slot returns false.
        switch (localFieldId) {
            case 0:
                return onResendEnabledChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return onPinEnabledChanged((LiveData<Boolean>) object, fieldId);
            case 2:
                return onTitleChanged((LiveData<String>) object, fieldId);
            case 3:
                return onPinRowChanged((LiveData<Boolean>) object, fieldId);
            case 4:
                return onErrorMessageChanged((ObservableField<String>) object, fieldId);
            case 5:
                return onProceedEnabledChanged((LiveData<Boolean>) object, fieldId);
            case 6:
                return onHasErrorChanged((LiveData<Boolean>) object, fieldId);
            case 7:
                return onFooterTextChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onResendEnabledChanged(LiveData<Boolean> ViewModelCanResend, int fieldId) {
        // Only a whole-value change, reported as BR2._all, marks the slot. Returning true lets the
        // base class schedule a rebind, while any other field id returns false and leaves the
        // flags unchanged.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onPinEnabledChanged(LiveData<Boolean> ViewModelGetSubmitting, int fieldId) {
        // Slot 1 holds submitting, and its bit 0x2 reruns the pin view's enabled state.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onTitleChanged(LiveData<String> ViewModelFormattedTime, int fieldId) {
        // Slot 2 holds formattedTime, and its bit 0x4 rewrites titleView.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onPinRowChanged(LiveData<Boolean> ViewModelPinRowHidden, int fieldId) {
        // Slot 3 holds pinRowHidden. Its bit 0x8 reruns the pin row visibility, which also depends
        // on hasError.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onErrorMessageChanged(ObservableField<String> ViewModelErrorMessage, int fieldId) {
        // Slot 4 is the ObservableField errorMessage. Its bit 0x10 rewrites the error text but not
        // its visibility.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onProceedEnabledChanged(LiveData<Boolean> ViewModelVerified, int fieldId) {
        // Slot 5 holds verified, and its bit 0x20 rewrites the proceed button's enabled state.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onHasErrorChanged(LiveData<Boolean> ViewModelHasError, int fieldId) {
        // Slot 6 holds hasError. Its bit 0x40 reruns the error text visibility and the pin row
        // visibility.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onFooterTextChanged(LiveData<String> ViewModelCurrentPinCode, int fieldId) {
        // Slot 7 holds currentPinCode, and its bit 0x80 rewrites the footer text.
        if (fieldId == BR2._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void handleClick(int sourceId, android.view.View callbackArg_0) {
        // this.viewModel is read when the click arrives, so listeners attached earlier act on the
        // latest view model. Ids not listed here do nothing.
        switch (sourceId) {
            case 3: {
                // viewModel
                com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.resendPin();
                }
            }
            break;
            case 1: {
                // viewModel
                com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.clearPinInput();
                }
            }
            break;
            case 4: {
                // viewModel
                com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onConfirmClicked();
                }
            }
            break;
        }
    }

    @Override
    public final void handleText(int sourceId, String callbackArg_0) {
        // viewModel
        com.lorrania.purchase.ui.changeplan.validation.PlanValidationViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;


        // sourceId is not examined; the only text callback is created with id 2. The entered
        // string goes to submitPin as given.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.submitPin(callbackArg_0);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once per pass. A setViewModel that arrives during the pass sets
        // 0x200 again, so another pass follows.
        PlanValidationViewModel viewModel = this.viewModel;
        // viewModel.canResend.getValue()
        boolean viewModelCanResendGetValue;
        // !viewModel.getSubmitting.getValue()
        boolean pinViewEnabled;
        // viewModel.formattedTime.getValue()
        String viewModelFormattedTimeGetValue;
        // viewModel.errorMessage.get()
        String viewModelErrorMessageGet;
        // viewModel.verified.getValue()
        boolean viewModelVerifiedGetValue;
        // !viewModel.hasError.getValue()
        boolean viewModelHasErrorGetValueInv;
        // Holds View.GONE or View.VISIBLE for the error text; the 0 default is never applied.
        int viewModelErrorVisibility;
        // viewModel.currentPinCode.getValue()
        String viewModelCurrentPinCodeGetValue;
        // viewModel.pinCodeFields
        String[] viewModelPinCodeFields;

        // 0x6ff is 0x400, 0x200 and all eight slot bits together. When none is set, no view model
        // value is read.
        if ((dirtyFlags & 0x6ffL) != 0) {
            // Each value is reread when its own slot bit or either of 0x200 and 0x400 is set. For
            // example, canResend alone changing sets 0x1, and only the resend text's enabled state
            // is rewritten.
            if ((dirtyFlags & 0x601L) != 0) {
                LiveData<Boolean> viewModelCanResend = null;
                if (viewModel != null) {
                    // read viewModel.canResend
                    viewModelCanResend = viewModel.getCanResend();
                }
                // Registers the current LiveData in slot 0. Passing null when there is no view
                // model drops the slot's earlier observer, so an old view model stops driving the
                // view.
                updateLiveDataRegistration(0, viewModelCanResend);
                // safeUnbox turns a null value into false, so a canResend with no value yet
                // disables the resend text.
                viewModelCanResendGetValue = ViewDataBinding.safeUnbox(
                        viewModelCanResend != null ? viewModelCanResend.getValue() : null);
            } else {
                viewModelCanResendGetValue = false;
            }
            if ((dirtyFlags & 0x602L) != 0) {
                LiveData<Boolean> viewModelGetSubmitting = null;
                if (viewModel != null) {
                    // read viewModel.getSubmitting
                    viewModelGetSubmitting = viewModel.getSubmitting();
                }
                updateLiveDataRegistration(1, viewModelGetSubmitting);
                // A null submitting value unboxes to false, which leaves the pin view enabled.
                pinViewEnabled = !ViewDataBinding.safeUnbox(
                        viewModelGetSubmitting != null ? viewModelGetSubmitting.getValue() : null);
            } else {
                pinViewEnabled = false;
            }
            // pinCodeFields is not observed. It is read only on a new view model or a full
            // refresh, and is null when there is no view model.
            if ((dirtyFlags & 0x600L) != 0 && viewModel != null) {
                // read viewModel.pinCodeFields
                viewModelPinCodeFields = viewModel.getPinCodeFields();
            } else {
                viewModelPinCodeFields = null;
            }
            if ((dirtyFlags & 0x604L) != 0) {
                LiveData<String> viewModelFormattedTime = null;
                if (viewModel != null) {
                    // read viewModel.formattedTime
                    viewModelFormattedTime = viewModel.getFormattedTime();
                }
                updateLiveDataRegistration(2, viewModelFormattedTime);
                // formattedTime is not unboxed, so a null value reaches setText unchanged.
                viewModelFormattedTimeGetValue = viewModelFormattedTime != null ? viewModelFormattedTime.getValue() : null;
            } else {
                viewModelFormattedTimeGetValue = null;
            }
            if ((dirtyFlags & 0x610L) != 0) {
                ObservableField<String> viewModelErrorMessage = null;
                if (viewModel != null) {
                    // read viewModel.errorMessage
                    viewModelErrorMessage = viewModel.getErrorMessage();
                }
                // updateRegistration is the ObservableField counterpart of the LiveData
                // registration, here for slot 4.
                updateRegistration(4, viewModelErrorMessage);
                viewModelErrorMessageGet = viewModelErrorMessage != null ? viewModelErrorMessage.get() : null;
            } else {
                viewModelErrorMessageGet = null;
            }
            if ((dirtyFlags & 0x620L) != 0) {
                LiveData<Boolean> viewModelVerified = null;
                if (viewModel != null) {
                    // read viewModel.verified
                    viewModelVerified = viewModel.getVerified();
                }
                updateLiveDataRegistration(5, viewModelVerified);
                // A null verified value unboxes to false, so the proceed button stays disabled
                // until verified becomes true.
                viewModelVerifiedGetValue = ViewDataBinding.safeUnbox(
                        viewModelVerified != null ? viewModelVerified.getValue() : null);
            } else {
                viewModelVerifiedGetValue = false;
            }
            if ((dirtyFlags & 0x648L) != 0) {
                LiveData<Boolean> viewModelHasError = null;
                if (viewModel != null) {
                    // read viewModel.hasError
                    viewModelHasError = viewModel.getHasError();
                }
                updateLiveDataRegistration(6, viewModelHasError);
                // A null hasError value unboxes to false and counts as no error.
                boolean viewModelHasErrorGetValue = ViewDataBinding.safeUnbox(
                        viewModelHasError != null ? viewModelHasError.getValue() : null);
                if ((dirtyFlags & 0x640L) != 0) {
                    dirtyFlags |= viewModelHasErrorGetValue ? 0x10000L : 0x8000L;
                }
                // read !viewModel.hasError.getValue()
                viewModelHasErrorGetValueInv = !viewModelHasErrorGetValue;
                // 0x1000 means no error and 0x800 means an error is shown. Only 0x1000 is
                // tested below, where it gates the pinRowHidden read.
                if ((dirtyFlags & 0x648L) != 0) {
                    if (viewModelHasErrorGetValueInv) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                // The error text is GONE only when the hasError bits (0x640) are set and
                // hasError is false. For example, false gives GONE and true gives VISIBLE. If
                // only pinRowHidden changed, the value is computed here but not applied.
                viewModelErrorVisibility = (dirtyFlags & 0x640L) != 0 && !viewModelHasErrorGetValue
                        ? android.view.View.GONE : android.view.View.VISIBLE;
            } else {
                viewModelErrorVisibility = 0;
                viewModelHasErrorGetValueInv = false;
            }
            if ((dirtyFlags & 0x680L) != 0) {
                LiveData<String> viewModelCurrentPinCode = null;
                if (viewModel != null) {
                    // read viewModel.currentPinCode
                    viewModelCurrentPinCode = viewModel.getCurrentPinCode();
                }
                updateLiveDataRegistration(7, viewModelCurrentPinCode);
                // A null currentPinCode value, or a missing view model, gives null footer text.
                viewModelCurrentPinCodeGetValue = viewModelCurrentPinCode != null ? viewModelCurrentPinCode.getValue() : null;
            } else {
                viewModelCurrentPinCodeGetValue = null;
            }
        } else {
            // These defaults are never written to a view: each view write below tests the same
            // mask that would have computed its real value, and all of those masks fall within
            // 0x6ff.
            viewModelCanResendGetValue = false;
            pinViewEnabled = false;
            viewModelFormattedTimeGetValue = null;
            viewModelVerifiedGetValue = false;
            viewModelErrorVisibility = 0;
            viewModelCurrentPinCodeGetValue = null;
            viewModelPinCodeFields = null;
            viewModelErrorMessageGet = null;
            viewModelHasErrorGetValueInv = false;
        }
        // !viewModel.pinRowHidden.getValue()
        boolean pinRowVisible;
        // pinRowHidden is read, and slot 3 registered, only when there is no error. With an
        // error shown, the row is hidden whatever this value is.
        if ((dirtyFlags & 0x1000L) != 0) {
            LiveData<Boolean> viewModelPinRowHidden = null;
            if (viewModel != null) {
                // read viewModel.pinRowHidden
                viewModelPinRowHidden = viewModel.getPinRowHidden();
            }
            // While an error shows, this registration is not refreshed. A change on the LiveData
            // already held in slot 3 still sets 0x8 and recomputes the row, which stays GONE.
            updateLiveDataRegistration(3, viewModelPinRowHidden);
            // A null pinRowHidden value unboxes to false, so with no error the row is shown.
            pinRowVisible = !ViewDataBinding.safeUnbox(
                    viewModelPinRowHidden != null ? viewModelPinRowHidden.getValue() : null);
        } else {
            pinRowVisible = false;
        }
        // The pin row depends on both hasError (0x40) and pinRowHidden (0x8).
        long pinRowFlags = dirtyFlags & 0x648L;
        // pinRowVisibility
        int pinRowVisibility;
        // Examples: no error and pinRowHidden false gives VISIBLE; no error and pinRowHidden true
        // gives GONE; an error gives GONE without reading pinRowHidden.
        if (pinRowFlags != 0) {
            // the pin row is only shown while there is no error
            if (!viewModelHasErrorGetValueInv) {
                pinRowVisible = false;
            }
            if (pinRowFlags != 0) {
                dirtyFlags |= pinRowVisible ? 0x4000L : 0x2000L;
            }
            pinRowVisibility = pinRowVisible ? android.view.View.VISIBLE : android.view.View.GONE;
        } else {
            // This 0 is never applied, because the pin row write below tests the same 0x648 mask.
            pinRowVisibility = 0;
        }

        if ((dirtyFlags & 0x604L) != 0) {

            // The title shows formattedTime and changes on slot 2 or on a new view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelFormattedTimeGetValue);
        }
        if ((dirtyFlags & 0x600L) != 0) {

            // The top label gets the fixed key and the pinCodeFields array through
            // TextByKeyBindingAdapter.bindTextByKey. It runs only on a new view model or a full
            // refresh.
            com.lorrania.foundation.localization.TextByKeyBindingAdapter.bindTextByKey(this.mTopLabel, "purchase_change_plan_validation_top_label", viewModelPinCodeFields);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mErrorText, viewModelErrorMessageGet);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            // Written only when hasError or a view model change is dirty, so a pinRowHidden change
            // alone leaves the error text's visibility as it was.
            this.mErrorText.setVisibility(viewModelErrorVisibility);
        }
        if ((dirtyFlags & 0x648L) != 0) {

            // The pin row is written whenever hasError, pinRowHidden or the view model changes.
            this.mPinRow.setVisibility(pinRowVisibility);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mFooterText, viewModelCurrentPinCodeGetValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            // The resend text is enabled from canResend. For example, a value of true makes it
            // clickable and true again does nothing further.
            this.mResendText.setEnabled(viewModelCanResendGetValue);
        }
        // Runs only on a full refresh. setViewModel does not reattach these, because each callback
        // reads this.viewModel when it fires.
        if ((dirtyFlags & 0x400L) != 0) {

            this.mResendText.setOnClickListener(mResendClickListener);
            com.lorrania.purchase.utils.BindingAdapters.bindUnderlineText(this.mResendText, "purchase_change_plan_validation_resend_code_button", null);
            this.mProceedButton.setOnClickListener(mProceedClickListener);
            com.lorrania.foundation.localization.TextByKeyBindingAdapter.bindTextByKey(this.mProceedButton, "purchase_change_plan_validation_proceed_button", null);
            this.pinView.setOnClickListener(mPinClickListener);
            this.pinView.setOnPinEnteredListener(mPinEnteredListener);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            // The proceed button is enabled only while verified is true. A null or false value
            // disables it.
            this.mProceedButton.setEnabled(viewModelVerifiedGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            // pinViewEnabled is the inverse of submitting. For example, submitting true disables
            // the pin view and submitting false enables it.
            this.pinView.setEnabled(pinViewEnabled);
        }
    }
}
