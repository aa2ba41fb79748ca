/*
 * Binds a SummaryViewModel to the change-plan summary views. Each of ten observed view-model
 * values (LiveData or ObservableBoolean) owns one bit of mDirtyFlags, 0x1 through 0x200; 0x800
 * marks a new view model and 0x1000 a full invalidate. Change callbacks and setters only set bits
 * and request a rebind. executeBindings later takes the bits, re-reads and re-observes only the
 * values whose masks match, and pushes them into views. Checkbox listeners write user toggles back
 * into the view model, and the proceed button forwards clicks to onProceedClicked. The included
 * loading layout is invalidated, checked, given the lifecycle owner and executed alongside.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.foundation.localization.TextByKeyBindingAdapter;
import com.lorrania.foundation.ui.currencytextview.CurrencyPosition;
import com.lorrania.foundation.ui.currencytextview.CurrencyTextCustomView;
import com.lorrania.purchase.BR2;
import com.lorrania.purchase.DrawableIds;
import com.lorrania.purchase.PurchaseIds;
import com.lorrania.purchase.PurchaseLayouts;
import com.lorrania.purchase.generated.callback.ClickCallback;
import com.lorrania.purchase.ui.changeplan.summary.SummaryViewModel;
import com.lorrania.purchase.ui.changeplan.utils.ChangePlanBindingAdapters;
import com.lorrania.purchase.ui.changeplan.utils.SimpleIconTextAdapter;
import com.lorrania.purchase.utils.BindingAdapters;
import com.lorrania.purchase.vo.BillingAccount;
import com.lorrania.purchase.vo.PaymentMethod2;
import com.lorrania.purchase.vo.Price;

import java.util.List;

public class ChangePlanSummaryBindingImpl extends ChangePlanSummaryBinding  implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Twenty view slots in all. Slot 16 is the included loading layout inside root slot 0. The
        // three views known only by ID fill slots 17–19, which the constructor passes to the
        // superclass as title, subtitle and footer.
        sIncludes = new ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(0,
                new String[] {"fragment_change_plan_summary_content_loading"},
                new int[] {16},
                new int[] {PurchaseLayouts.contentLoading});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(PurchaseIds.titleTextId, 17);
        sViewsWithIds.put(PurchaseIds.subtitleTextId, 18);
        sViewsWithIds.put(PurchaseIds.footerTextId, 19);
    }
    // views
    @Nullable
    private final LoadingContentBinding loadingContent;
    @NonNull
    private final LinearLayout contentContainer;
    @NonNull
    private final MaterialTextView durationText;
    @NonNull
    private final AppCompatCheckBox planCheckBox;
    @NonNull
    private final AppCompatCheckBox durationCheckBox;
    @NonNull
    private final AppCompatButton proceedButton;
    @NonNull
    private final AppCompatTextView planLabel;
    @NonNull
    private final AppCompatTextView planNameText;
    @NonNull
    private final LinearLayout priceContainer;
    @NonNull
    private final CurrencyTextCustomView priceView;
    @NonNull
    private final AppCompatTextView periodText;
    @NonNull
    private final RecyclerView planItemsList;
    @NonNull
    private final FrameLayout durationContainer;
    @NonNull
    private final MaterialTextView durationLabel;
    // listeners
    @Nullable
    private final View.OnClickListener proceedClickListener;
    /**
     * Runs when planCheckBox's checked state changes. It copies the state into pinCodeRequestFlag,
     * so a user toggle reaches the view model. It does nothing while there is no view model or the
     * flag is null.
     */
    private InverseBindingListener planCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.pinCodeRequestFlag.get()
            //         is viewModel.pinCodeRequestFlag.set(checked)
            boolean checked = planCheckBox.isChecked();
            SummaryViewModel viewModel = ChangePlanSummaryBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableBoolean pinCodeRequestFlag = viewModel.getPinCodeRequestFlag();
                if (pinCodeRequestFlag != null) {
                    pinCodeRequestFlag.set(checked);
                }
            }
        }
    };
    /**
     * Same write-back as planCheckListener, but it copies durationCheckBox's state into
     * pinCodeErrorFlag.
     */
    private InverseBindingListener durationCheckListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.pinCodeErrorFlag.get()
            //         is viewModel.pinCodeErrorFlag.set(checked)
            boolean checked = durationCheckBox.isChecked();
            SummaryViewModel viewModel = ChangePlanSummaryBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableBoolean pinCodeErrorFlag = viewModel.getPinCodeErrorFlag();
                if (pinCodeErrorFlag != null) {
                    pinCodeErrorFlag.set(checked);
                }
            }
        }
    };

    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree once and fills an array of 20 slots using sIncludes and
     * sViewsWithIds.
     */
    public ChangePlanSummaryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ChangePlanSummaryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 10 matches the observation slots 0–9 that onFieldChange and the
        // registrations in executeBindings use.
        super(bindingComponent, root, 10
            , (AppCompatTextView) bindings[17]
            , (FrameLayout) bindings[0]
            , (AppCompatTextView) bindings[18]
            , (FrameLayout) bindings[12]
            , (FrameLayout) bindings[11]
            , (AppCompatTextView) bindings[19]
            );
        // Bound views carry tags that mapBindings used to locate them; each tag is cleared once
        // its view has been captured.
        this.contentFrame.setTag(null);
        this.loadingContent = (LoadingContentBinding) bindings[16];
        // Registers the included binding as part of this one.
        setContainedBinding(this.loadingContent);
        this.contentContainer = (LinearLayout) bindings[1];
        this.contentContainer.setTag(null);
        this.durationText = (MaterialTextView) bindings[10];
        this.durationText.setTag(null);
        this.planCheckBox = (AppCompatCheckBox) bindings[13];
        this.planCheckBox.setTag(null);
        this.durationCheckBox = (AppCompatCheckBox) bindings[14];
        this.durationCheckBox.setTag(null);
        this.proceedButton = (AppCompatButton) bindings[15];
        this.proceedButton.setTag(null);
        this.planLabel = (AppCompatTextView) bindings[2];
        this.planLabel.setTag(null);
        this.planNameText = (AppCompatTextView) bindings[3];
        this.planNameText.setTag(null);
        this.priceContainer = (LinearLayout) bindings[4];
        this.priceContainer.setTag(null);
        this.priceView = (CurrencyTextCustomView) bindings[5];
        this.priceView.setTag(null);
        this.periodText = (AppCompatTextView) bindings[6];
        this.periodText.setTag(null);
        this.planItemsList = (RecyclerView) bindings[7];
        this.planItemsList.setTag(null);
        this.durationContainer = (FrameLayout) bindings[8];
        this.durationContainer.setTag(null);
        this.durationLabel = (MaterialTextView) bindings[9];
        this.durationLabel.setTag(null);
        this.detailsFrame.setTag(null);
        this.priceFrame.setTag(null);
        setRootTag(root);
        // listeners
        proceedClickListener = new ClickCallback(this, 1);
        // Runs last, so every view field and the click listener exist before the first bind is
        // scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning, rather than OR-ing, is enough because 0x1000 is in every mask in
                // executeBindings. The next pass therefore re-reads every value and also runs the
                // one-time listener and text setup.
                mDirtyFlags = 0x1000L;
        }
        loadingContent.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Also true while the included loading layout still has work, so callers waiting for a
            // settled UI wait for both.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (loadingContent.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel and fragmentManager IDs are accepted; any other ID returns false so
        // the caller knows the variable doesn't belong to this layout.
        if (BR2.viewModel == variableId) {
            setViewModel((SummaryViewModel) variable);
        }
        else if (BR2.fragmentManager == variableId) {
            setFragmentManager((FragmentManager) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SummaryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x800 is in every view-model mask, so all ten values are re-read from the new model
            // on the next pass. Listeners are not re-attached. Example: setViewModel(null) makes
            // every read null, so planNameText, durationContainer and priceContainer become GONE.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    public void setFragmentManager(@Nullable FragmentManager FragmentManager) {
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The included binding gets the same owner, so LiveData observation follows one lifecycle
        // for both.
        super.setLifecycleOwner(lifecycleOwner);
        loadingContent.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The case number is the slot passed to updateRegistration or updateLiveDataRegistration
        // in executeBindings. For example, slot 7 is the plan price LiveData.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPlanName((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelPinCodeRequestFlag((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelPlanItems((LiveData<List<String>>) object, fieldId);
            case 3 :
                return onChangeViewModelBillingAccount((LiveData<BillingAccount>) object, fieldId);
            case 4 :
                return onChangeViewModelPaymentMethod((LiveData<PaymentMethod2>) object, fieldId);
            case 5 :
                return onChangeViewModelLoadingState((MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelPinCodeErrorFlag((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelPlanPrice((LiveData<Price>) object, fieldId);
            case 8 :
                return onChangeViewModelPlanDuration((LiveData<String>) object, fieldId);
            case 9 :
                return onChangeViewModelPlanPeriod((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPlanName(LiveData<String> ViewModelPlanName, int fieldId) {
        // Only a whole-object change (BR2._all) counts. A new planName value sets 0x1, so the next
        // pass runs only the blocks whose masks include 0x1 (0x1801). Returning true asks the base
        // class to schedule that pass.
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPinCodeRequestFlag(ObservableBoolean ViewModelPinCodeRequestFlag, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlanItems(LiveData<List<String>> ViewModelPlanItems, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBillingAccount(LiveData<BillingAccount> ViewModelBillingAccount, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPaymentMethod(LiveData<PaymentMethod2> ViewModelPaymentMethod, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoadingState(MutableLiveData<Boolean> ViewModelLoadingState, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPinCodeErrorFlag(ObservableBoolean ViewModelPinCodeErrorFlag, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlanPrice(LiveData<Price> ViewModelPlanPrice, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlanDuration(LiveData<String> ViewModelPlanDuration, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPlanPeriod(LiveData<String> ViewModelPlanPeriod, int fieldId) {
        if (fieldId == BR2._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change that arrives during this
            // pass sets fresh bits and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SummaryViewModel viewModel = this.viewModel;
        ObservableBoolean pinCodeErrorFlag;
        int loadingVisibility;
        String planPriceUnit;
        BillingAccount billingAccount;
        int contentVisibility;
        String planDuration;
        int planDurationVisibility;
        int planPriceVisibility;
        PaymentMethod2 paymentMethod;
        String planName;
        boolean pinCodeRequestFlagGet;
        int planNameVisibility;
        List<String> planItems;
        boolean pinCodeErrorFlagGet;
        String planPeriod;
        Float planPriceValue;

        // 0x1bff covers slots 0–9 except 0x400, plus 0x800 and 0x1000. If none of these is set,
        // every value keeps its default and no view-model block runs.
        if ((dirtyFlags & 0x1bffL) != 0) {
            // Each read uses the mask 0x1800 plus its own slot bit, so it runs on invalidate, on a
            // new view model, or when its own value changes.
            if ((dirtyFlags & 0x1801L) != 0) {
                // read viewModel.planName
                LiveData<String> viewModelPlanName = viewModel != null ? viewModel.getPlanName() : null;
                // Moves observation slot 0 to the current model's LiveData, so a replaced model's
                // LiveData no longer triggers this binding.
                updateLiveDataRegistration(0, viewModelPlanName);
                planName = viewModelPlanName != null ? viewModelPlanName.getValue() : null;
                boolean hasPlanName = planName != null;
                dirtyFlags |= hasPlanName ? 0x10000L : 0x8000L;
                // Only null hides the name. An empty string still leaves planNameText VISIBLE,
                // showing no text.
                planNameVisibility = hasPlanName ? View.VISIBLE : View.GONE;
            } else {
                planNameVisibility = 0;
                planName = null;
            }
            if ((dirtyFlags & 0x1842L) != 0) {
                // read viewModel.pinCodeRequestFlag.get()
                ObservableBoolean pinCodeRequestFlag = viewModel != null ? viewModel.getPinCodeRequestFlag() : null;
                updateRegistration(1, pinCodeRequestFlag);
                pinCodeRequestFlagGet = pinCodeRequestFlag != null ? pinCodeRequestFlag.get() : false;
                // 0x40000 records a true request flag; the block after this batch checks it to
                // re-read the error flag.
                dirtyFlags |= pinCodeRequestFlagGet ? 0x40000L : 0x20000L;
            } else {
                pinCodeRequestFlagGet = false;
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                // read viewModel.planItems
                LiveData<List<String>> viewModelPlanItems = viewModel != null ? viewModel.getCharacteristics() : null;
                updateLiveDataRegistration(2, viewModelPlanItems);
                planItems = viewModelPlanItems != null ? viewModelPlanItems.getValue() : null;
            } else {
                planItems = null;
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                // read viewModel.billingAccount
                LiveData<BillingAccount> viewModelBillingAccount = viewModel != null ? viewModel.getBillingAccount() : null;
                updateLiveDataRegistration(3, viewModelBillingAccount);
                billingAccount = viewModelBillingAccount != null ? viewModelBillingAccount.getValue() : null;
            } else {
                billingAccount = null;
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                // read viewModel.paymentMethod
                LiveData<PaymentMethod2> viewModelPaymentMethod = viewModel != null ? viewModel.getPaymentMethod() : null;
                updateLiveDataRegistration(4, viewModelPaymentMethod);
                paymentMethod = viewModelPaymentMethod != null ? viewModelPaymentMethod.getValue() : null;
            } else {
                paymentMethod = null;
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                // read viewModel.loadingState
                LiveData<Boolean> viewModelLoadingState = viewModel != null ? viewModel.getLoadingState() : null;
                updateLiveDataRegistration(5, viewModelLoadingState);
                // safeUnbox turns null into false. Example: with no loading LiveData, or a null
                // value, loadingVisibility is GONE and contentVisibility is VISIBLE.
                boolean loading = ViewDataBinding.safeUnbox(viewModelLoadingState != null ? viewModelLoadingState.getValue() : null);
                boolean notLoading = !loading;
                dirtyFlags |= loading ? 0x100000L : 0x80000L;
                dirtyFlags |= notLoading ? 0x400000L : 0x200000L;
                loadingVisibility = loading ? View.VISIBLE : View.GONE;
                contentVisibility = notLoading ? View.VISIBLE : View.GONE;
            } else {
                loadingVisibility = 0;
                contentVisibility = 0;
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                // read viewModel.pinCodeErrorFlag.get()
                pinCodeErrorFlag = viewModel != null ? viewModel.getPinCodeErrorFlag() : null;
                updateRegistration(6, pinCodeErrorFlag);
                pinCodeErrorFlagGet = pinCodeErrorFlag != null ? pinCodeErrorFlag.get() : false;
            } else {
                pinCodeErrorFlagGet = false;
                pinCodeErrorFlag = null;
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                // read viewModel.planPrice
                LiveData<Price> viewModelPlanPrice = viewModel != null ? viewModel.getPlanPrice() : null;
                updateLiveDataRegistration(7, viewModelPlanPrice);
                Price planPrice = viewModelPlanPrice != null ? viewModelPlanPrice.getValue() : null;
                // A null Price hides priceContainer and passes a null amount and null unit to the
                // money binder.
                if (planPrice != null) {
                    planPriceValue = planPrice.getValue();
                    planPriceUnit = planPrice.getUnit();
                } else {
                    planPriceValue = null;
                    planPriceUnit = null;
                }
                boolean hasPlanPrice = planPrice != null;
                dirtyFlags |= hasPlanPrice ? 0x1000000L : 0x800000L;
                planPriceVisibility = hasPlanPrice ? View.VISIBLE : View.GONE;
            } else {
                planPriceVisibility = 0;
                planPriceValue = null;
                planPriceUnit = null;
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                // read viewModel.planDuration
                LiveData<String> viewModelPlanDuration = viewModel != null ? viewModel.getPlanDuration() : null;
                updateLiveDataRegistration(8, viewModelPlanDuration);
                planDuration = viewModelPlanDuration != null ? viewModelPlanDuration.getValue() : null;
                boolean hasPlanDuration = planDuration != null;
                dirtyFlags |= hasPlanDuration ? 0x4000L : 0x2000L;
                // durationContainer follows whether a duration string exists; durationText is set
                // either way.
                planDurationVisibility = hasPlanDuration ? View.VISIBLE : View.GONE;
            } else {
                planDuration = null;
                planDurationVisibility = 0;
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                // read viewModel.planPeriod
                LiveData<String> viewModelPlanPeriod = viewModel != null ? viewModel.getPlanPeriod() : null;
                updateLiveDataRegistration(9, viewModelPlanPeriod);
                planPeriod = viewModelPlanPeriod != null ? viewModelPlanPeriod.getValue() : null;
            } else {
                planPeriod = null;
            }
        } else {
            // Defaults for a pass with no view-model bits; every apply step below is masked, so
            // none of these values reaches a view.
            planPeriod = null;
            planPriceVisibility = 0;
            planDurationVisibility = 0;
            planPriceValue = null;
            planNameVisibility = 0;
            planItems = null;
            pinCodeRequestFlagGet = false;
            contentVisibility = 0;
            planName = null;
            planPriceUnit = null;
            planDuration = null;
            loadingVisibility = 0;
            pinCodeErrorFlagGet = false;
            pinCodeErrorFlag = null;
            paymentMethod = null;
            billingAccount = null;
        }
        // the error flag is only read when the request flag is set
        if ((dirtyFlags & 0x40000L) != 0) {
            // With the request flag true, the error flag is re-read and re-observed even if its
            // own bit isn't dirty, so proceedEnabled uses its current value. Without a view model,
            // this falls back to the reference read earlier, which is then also null.
            ObservableBoolean errorFlag = viewModel != null ? viewModel.getPinCodeErrorFlag() : pinCodeErrorFlag;
            updateRegistration(6, errorFlag);
            if (errorFlag != null) {
                pinCodeErrorFlagGet = errorFlag.get();
            }
        }
        long proceedDirty = dirtyFlags & 0x1842L;
        boolean proceedEnabled;
        if (proceedDirty != 0) {
            // Enabled only when both flags are true. Example: request true and error false gives
            // false; request false gives false whatever the error flag is.
            proceedEnabled = pinCodeRequestFlagGet ? pinCodeErrorFlagGet : false;
        } else {
            proceedEnabled = false;
        }
        // batch finished
        if ((dirtyFlags & 0x1820L) != 0) {
            this.loadingContent.setVisibilityValue(loadingVisibility);
            this.contentContainer.setVisibility(contentVisibility);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            TextViewBindingAdapter.setText(this.durationText, planDuration);
            this.durationContainer.setVisibility(planDurationVisibility);
        }
        // planCheckBox mirrors pinCodeRequestFlag, and planCheckListener writes changes back,
        // making this a two-way binding.
        if ((dirtyFlags & 0x1802L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.planCheckBox, pinCodeRequestFlagGet);
        }
        // 0x1000 is set only by invalidateAll, so listeners and localized texts looked up by key
        // are applied once per full invalidate, not on each value change.
        if ((dirtyFlags & 0x1000L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.planCheckBox, null, planCheckListener);
            CompoundButtonBindingAdapter.setListeners(this.durationCheckBox, null, durationCheckListener);
            this.proceedButton.setOnClickListener(proceedClickListener);
            TextByKeyBindingAdapter.bindTextByKey(this.proceedButton, "purchase_change_plan_summary_proceed_button", null);
            TextByKeyBindingAdapter.bindTextByKey(this.planLabel, "purchase_change_plan_summary_plan_label", null);
            TextByKeyBindingAdapter.bindTextByKey(this.durationLabel, "purchase_change_plan_summary_duration_label", null);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            // durationCheckBox mirrors pinCodeErrorFlag, with durationCheckListener writing
            // changes back.
            CompoundButtonBindingAdapter.setChecked(this.durationCheckBox, pinCodeErrorFlagGet);
        }
        if (proceedDirty != 0) {
            this.proceedButton.setEnabled(proceedEnabled);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            TextViewBindingAdapter.setText(this.planNameText, planName);
            this.planNameText.setVisibility(planNameVisibility);
        }
        if ((dirtyFlags & 0x1880L) != 0) {
            this.priceContainer.setVisibility(planPriceVisibility);
            // The currency unit is placed before the amount (PREFIX).
            BindingAdapters.bindMoneyText(this.priceView, planPriceValue, planPriceUnit, CurrencyPosition.PREFIX);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            TextViewBindingAdapter.setText(this.periodText, planPeriod);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            RecyclerView planItemsList = this.planItemsList;
            // The item icon drawable is resolved from the list's context each time the items
            // change.
            SimpleIconTextAdapter.bindList(planItemsList, planItems,
                    AppCompatResources.getDrawable(planItemsList.getContext(), DrawableIds.fourthDrawableResId), null);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
            ChangePlanBindingAdapters.bindBillingAccount(this.detailsFrame, billingAccount);
        }
        if ((dirtyFlags & 0x1810L) != 0) {
            ChangePlanBindingAdapters.bindPaymentMethod(this.priceFrame, paymentMethod);
        }
        // Runs the included binding last, so the visibility set on it above is applied in this
        // same pass.
        executeBindingsOn(loadingContent);
    }

    @Override
    public final void handleClick(int sourceId , View callbackArg) {
        SummaryViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onProceedClicked();
        }
    }
}
