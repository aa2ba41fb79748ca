/*
 * Binds the change-plan offering screen to an OfferingViewModel: each of thirteen LiveData getters
 * on the model feeds the text, visibility or list content of views, and two included layouts show
 * a loading placeholder and a list of incompatibilities. Changes are recorded as bits in
 * mDirtyFlags: bits 0x1 through 0x1000 for the thirteen observed LiveData slots, 0x2000 for a new
 * view model and 0x4000 for a full invalidation. setChangePlanOffering and the LiveData callbacks
 * into onFieldChange set bits and request a rebind. executeBindings then re-registers observers,
 * reads current values and updates only the groups whose bits are set, ending with the included
 * bindings. The confirm button routes through handleClick to the model.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.lorrania.foundation.localization.TextByKeyBindingAdapter;
import com.lorrania.foundation.ui.currencytextview.CurrencyPosition;
import com.lorrania.foundation.ui.currencytextview.CurrencyTextCustomView;
import com.lorrania.purchase.BR;
import com.lorrania.purchase.R;
import com.lorrania.purchase.generated.callback.ClickCallback;
import com.lorrania.purchase.ui.changeplan.offering.OfferingViewModel;
import com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic;
import com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristicsAdapter;
import com.lorrania.purchase.ui.changeplan.offering.PlanOfferingMode;
import com.lorrania.purchase.ui.widget.PlanCardView;
import com.lorrania.purchase.utils.BindingAdapters;
import com.lorrania.purchase.vo.Price;

import java.util.List;

/**
 * Implements ClickHandler so the button's ClickCallback can call back into handleClick with the
 * model current at click time.
 */
public class ChangePlanOfferingFragmentBinding extends ChangePlanOfferingBinding implements ClickCallback.ClickHandler {

    /**
     * Describes the 19 binding slots and which included layouts fill slots 17 and 18; read by
     * mapBindings in the public constructor.
     */
    private static final IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;

    static {
        includes = new IncludedLayouts(19);
        // Slot 17 is the loading placeholder layout, included inside the view at index 0
        // (contentFrame); slot 18 is the incompatibilities layout, included inside the view at
        // index 3.
        includes.setIncludes(0, new String[] {"fragment_change_plan_offering_content_loading"}, new int[] {17}, new int[] {R.layout.fragment_change_plan_offering_content_loading});
        includes.setIncludes(3, new String[] {"layout_change_plan_incompatibilities"}, new int[] {18}, new int[] {R.layout.layout_change_plan_incompatibilities});
        // No view is looked up by id alone, so every view comes from its tagged position in the
        // bindings array.
        viewsWithIds = null;
    }

    @NonNull
    private final LinearLayout priceRow;
    @NonNull
    private final MaterialTextView mboundView1;
    @NonNull
    private final MaterialTextView mboundView10;
    @NonNull
    private final PlanCardView mboundView2;
    @NonNull
    private final MaterialTextView mboundView3;
    @NonNull
    private final MaterialTextView mboundView4;
    @NonNull
    private final RecyclerView mboundView6;
    @NonNull
    private final PlanCardView mboundView7;
    @NonNull
    private final LinearLayout mboundView8;
    @NonNull
    private final MaterialTextView mboundView9;
    @NonNull
    private final CurrencyTextCustomView priceAmount;
    @NonNull
    private final AppCompatTextView priceDisclaimer;
    @NonNull
    private final MaterialTextView priceLabel;
    @NonNull
    private final RecyclerView recyclerView;

    /**
     * Binding of the included loading placeholder; it is invalidated, checked for pending work and
     * given the lifecycle owner together with this binding.
     */
    @Nullable
    private final VisibilityBindingBase currentContent;
    /**
     * Binding of the included incompatibilities layout; it receives the qualification list and
     * description arguments from this binding's pass.
     */
    @Nullable
    private final ItemsBindingBase incompatibilities;

    /**
     * One shared listener, installed on checkNextButton during the full-invalidation pass; it is
     * created in the constructor before invalidateAll schedules that pass.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback105;

    /**
     * -1 sets every bit until the constructor's invalidateAll replaces it with 0x4000; guarded by
     * synchronized(this) because setters and callbacks write it while executeBindings reads and
     * clears it.
     */
    private long mDirtyFlags = -1;

    public ChangePlanOfferingFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated view tree and fills a 19-element array by tag position,
        // including the bindings of the two included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, includes, viewsWithIds));
    }

    private ChangePlanOfferingFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 13 is the number of LiveData observation slots, matching cases 0 to 12 in onFieldChange;
        // indices 0, 16 and 5 supply the superclass's public views.
        super(bindingComponent, root, 13
                , (android.widget.FrameLayout) bindings[0]
                , (androidx.appcompat.widget.AppCompatButton) bindings[16]
                , (LinearLayout) bindings[5]
                );
        // Each setTag(null) clears the layout marker that mapBindings used to find the view.
        this.contentFrame.setTag(null);
        this.currentContent = (VisibilityBindingBase) bindings[17];
        // Registering the included binding as contained routes its rebind requests through this
        // binding.
        setContainedBinding(this.currentContent);
        this.priceRow = (LinearLayout) bindings[1];
        this.priceRow.setTag(null);
        // Field names and array indices do not match: mboundView1 comes from slot 10, while slot 1
        // is priceRow.
        this.mboundView1 = (MaterialTextView) bindings[10];
        this.mboundView1.setTag(null);
        this.mboundView10 = (MaterialTextView) bindings[11];
        this.mboundView10.setTag(null);
        this.mboundView2 = (PlanCardView) bindings[12];
        this.mboundView2.setTag(null);
        this.mboundView3 = (MaterialTextView) bindings[13];
        this.mboundView3.setTag(null);
        this.mboundView4 = (MaterialTextView) bindings[14];
        this.mboundView4.setTag(null);
        this.mboundView6 = (RecyclerView) bindings[15];
        this.mboundView6.setTag(null);
        this.mboundView7 = (PlanCardView) bindings[2];
        this.mboundView7.setTag(null);
        this.mboundView8 = (LinearLayout) bindings[3];
        this.mboundView8.setTag(null);
        this.incompatibilities = (ItemsBindingBase) bindings[18];
        setContainedBinding(this.incompatibilities);
        this.mboundView9 = (MaterialTextView) bindings[4];
        this.mboundView9.setTag(null);
        this.priceAmount = (CurrencyTextCustomView) bindings[6];
        this.priceAmount.setTag(null);
        this.priceDisclaimer = (AppCompatTextView) bindings[7];
        this.priceDisclaimer.setTag(null);
        this.priceLabel = (MaterialTextView) bindings[8];
        this.priceLabel.setTag(null);
        this.recyclerView = (RecyclerView) bindings[9];
        this.recyclerView.setTag(null);
        this.checkNextButton.setTag(null);
        this.offeringsContainer.setTag(null);
        // Tags the root with this binding so it can be looked up from the view later.
        setRootTag(root);
        // listeners
        mCallback105 = new ClickCallback(this, 1);
        // Only schedules the first pass; no view is written until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops pending per-field bits; 0x4000 alone is enough
                // because every group's mask in executeBindings includes it.
                mDirtyFlags = 0x4000L;
        }
        // Included bindings keep their own dirty state, so they are invalidated separately.
        currentContent.invalidateAll();
        incompatibilities.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work exists if this binding or either included binding still has unbound
            // changes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (currentContent.hasPendingBindings()) {
            return true;
        }
        if (incompatibilities.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and leaves the binding
        // unchanged, and a value of another type fails the cast.
        if (BR.viewModel == variableId) {
            setChangePlanOffering((OfferingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChangePlanOffering(@Nullable OfferingViewModel ChangePlanOffering) {
        this.changePlanOffering = ChangePlanOffering;
        synchronized(this) {
            // 0x2000 is in every group's mask, so the next pass re-fetches all thirteen LiveData
            // from the new model and moves each observer slot to it; it does not reach the
            // fixed-label block, which needs 0x4000.
            mDirtyFlags |= 0x2000L;
        }
        // Lets observers of this binding's viewModel property see the swap before the rebind runs.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Included bindings observe LiveData of their own, so they need the same lifecycle owner
        // to receive updates.
        currentContent.setLifecycleOwner(lifecycleOwner);
        incompatibilities.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings;
        // returning true asks the library to schedule a rebind, and ids outside 0 to 12 are
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onHeaderChanged((LiveData<String>) object, fieldId);
            case 1 :
                return onNewPlanTitleChanged((LiveData<String>) object, fieldId);
            case 2 :
                return onIncompatibilityLabelChanged((LiveData<String>) object, fieldId);
            case 3 :
                return onNewOfferingsChanged((LiveData<List<PlanCharacteristic>>) object, fieldId);
            case 4 :
                return onPlanSubtitleChanged((LiveData<String>) object, fieldId);
            case 5 :
                return onIncompatibilitiesChanged((LiveData<List<String>>) object, fieldId);
            case 6 :
                return onPlanTitleChanged((LiveData<String>) object, fieldId);
            case 7 :
                return onDisclaimersChanged((LiveData<String[]>) object, fieldId);
            case 8 :
                return onLoadingChanged((MutableLiveData<Boolean>) object, fieldId);
            case 9 :
                return onCurrentOfferingsChanged((LiveData<List<PlanCharacteristic>>) object, fieldId);
            case 10 :
                return onPriceChanged((LiveData<Price>) object, fieldId);
            case 11 :
                return onCheckNextLabelChanged((LiveData<String>) object, fieldId);
            case 12 :
                return onPriceLabelChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }
    /**
     * LiveData change notifications arrive with BR._all; each handler below sets only its slot's
     * bit, 0x1 for slot 0 doubling up to 0x1000 for slot 12, and returns false for any other field
     * id so no rebind follows.
     */
    private boolean onHeaderChanged(LiveData<String> planOfferingName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onNewPlanTitleChanged(LiveData<String> planOfferingDescription, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onIncompatibilityLabelChanged(LiveData<String> planOfferingDescriptionLabel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onNewOfferingsChanged(LiveData<List<PlanCharacteristic>> planCharacteristics, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onPlanSubtitleChanged(LiveData<String> planInfoText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onIncompatibilitiesChanged(LiveData<List<String>> planQualifications, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onPlanTitleChanged(LiveData<String> planCharacteristicSummary, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onDisclaimersChanged(LiveData<String[]> planOfferingNameArray, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8 holds the loading flag; its bit 0x100 drives both the placeholder and priceRow.
     */
    private boolean onLoadingChanged(MutableLiveData<Boolean> isLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onCurrentOfferingsChanged(LiveData<List<PlanCharacteristic>> currentPlanCharacteristics, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10's bit 0x400 updates the amount and the offerings container visibility together.
     */
    private boolean onPriceChanged(LiveData<Price> planOfferingPrice, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onCheckNextLabelChanged(LiveData<String> planRecurringPeriod, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onPriceLabelChanged(LiveData<String> recurringPeriod, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change arriving while views are being updated
        // sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are never written to views for a skipped group, because each apply block
        // below uses the same mask as its compute block.
        String planOfferingName = null;
        int planOfferingNameVisibility = 0;
        String planOfferingDescription = null;
        int planOfferingDescriptionVisibility = 0;
        String planOfferingDescriptionLabel = null;
        int planOfferingDescriptionLabelVisibility = 0;
        List<PlanCharacteristic> planCharacteristics = null;
        String planInfoText = null;
        int planInfoTextVisibility = 0;
        List<String> planQualifications = null;
        int planQualificationsVisibility = 0;
        String planCharacteristicSummary = null;
        int planCharacteristicSummaryVisibility = 0;
        String[] planOfferingNameArray = null;
        int loadingVisibility = 0;
        int contentVisibility = 0;
        List<PlanCharacteristic> currentPlanCharacteristics = null;
        Float priceValue = null;
        String priceUnit = null;
        int priceVisibility = 0;
        String planRecurringPeriod = null;
        String recurringPeriod = null;
        int recurringPeriodVisibility = 0;
        // Read once into a local so the whole pass uses one model even if the setter runs
        // meanwhile.
        OfferingViewModel viewModel = changePlanOffering;

        // 0x7fff covers all fifteen tracked bits; with none set, no LiveData is read.
        if ((dirtyFlags & 0x7fffL) != 0) {

            // Each group runs when its LiveData bit, 0x2000 or 0x4000 is set; for example a change
            // in slot 0 leaves 0x1, and 0x1 & 0x6001 is non-zero, so only this group and its apply
            // block run.
            if ((dirtyFlags & 0x6001L) != 0) {
                LiveData<String> viewModelPlanOfferingName = null;
                if (viewModel != null) {
                    viewModelPlanOfferingName = viewModel.getPlanOfferingName();
                }
                // Moves observer slot 0 to the current LiveData; with no model, null is passed and
                // the previous observation is removed.
                updateLiveDataRegistration(0, viewModelPlanOfferingName);
                if (viewModelPlanOfferingName != null) {
                    planOfferingName = viewModelPlanOfferingName.getValue();
                }
                // A null value hides the view with GONE instead of showing empty text.
                boolean hasPlanOfferingName = planOfferingName != null;
                dirtyFlags |= hasPlanOfferingName ? 0x10000L : 0x8000L;
                planOfferingNameVisibility = hasPlanOfferingName ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6002L) != 0) {
                LiveData<String> viewModelPlanOfferingDescription = null;
                if (viewModel != null) {
                    viewModelPlanOfferingDescription = viewModel.getPlanOfferingDescription();
                }
                updateLiveDataRegistration(1, viewModelPlanOfferingDescription);
                if (viewModelPlanOfferingDescription != null) {
                    planOfferingDescription = viewModelPlanOfferingDescription.getValue();
                }
                boolean hasPlanOfferingDescription = planOfferingDescription != null;
                dirtyFlags |= hasPlanOfferingDescription ? 0x40000L : 0x20000L;
                planOfferingDescriptionVisibility = hasPlanOfferingDescription ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6004L) != 0) {
                LiveData<String> viewModelPlanOfferingDescriptionLabel = null;
                if (viewModel != null) {
                    // Slot 2 reads getCurrentPlanName and feeds mboundView3.
                    viewModelPlanOfferingDescriptionLabel = viewModel.getCurrentPlanName();
                }
                updateLiveDataRegistration(2, viewModelPlanOfferingDescriptionLabel);
                if (viewModelPlanOfferingDescriptionLabel != null) {
                    planOfferingDescriptionLabel = viewModelPlanOfferingDescriptionLabel.getValue();
                }
                boolean hasPlanOfferingDescriptionLabel = planOfferingDescriptionLabel != null;
                dirtyFlags |= hasPlanOfferingDescriptionLabel ? 0x1000000L : 0x800000L;
                planOfferingDescriptionLabelVisibility = hasPlanOfferingDescriptionLabel ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6008L) != 0) {
                LiveData<List<PlanCharacteristic>> viewModelPlanCharacteristics = null;
                if (viewModel != null) {
                    viewModelPlanCharacteristics = viewModel.getPlanCharacteristics();
                }
                updateLiveDataRegistration(3, viewModelPlanCharacteristics);
                if (viewModelPlanCharacteristics != null) {
                    planCharacteristics = viewModelPlanCharacteristics.getValue();
                }
            }
            if ((dirtyFlags & 0x6010L) != 0) {
                LiveData<String> viewModelPlanInfoText = null;
                if (viewModel != null) {
                    viewModelPlanInfoText = viewModel.getPlanInfoText();
                }
                updateLiveDataRegistration(4, viewModelPlanInfoText);
                if (viewModelPlanInfoText != null) {
                    planInfoText = viewModelPlanInfoText.getValue();
                }
                boolean hasPlanInfoText = planInfoText != null;
                dirtyFlags |= hasPlanInfoText ? 0x400000000L : 0x200000000L;
                planInfoTextVisibility = hasPlanInfoText ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6020L) != 0) {
                LiveData<List<String>> viewModelPlanQualifications = null;
                if (viewModel != null) {
                    viewModelPlanQualifications = viewModel.getPlanQualifications();
                }
                updateLiveDataRegistration(5, viewModelPlanQualifications);
                if (viewModelPlanQualifications != null) {
                    planQualifications = viewModelPlanQualifications.getValue();
                }
                // Visible only for a non-empty list: null counts as size 0, so null and an empty
                // list both give GONE, while a one-item list gives VISIBLE.
                boolean hasPlanQualifications = (planQualifications != null ? planQualifications.size() : 0) > 0;
                dirtyFlags |= hasPlanQualifications ? 0x100000000L : 0x80000000L;
                planQualificationsVisibility = hasPlanQualifications ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6040L) != 0) {
                LiveData<String> viewModelPlanCharacteristicSummary = null;
                if (viewModel != null) {
                    viewModelPlanCharacteristicSummary = viewModel.getPlanCharacteristicSummary();
                }
                updateLiveDataRegistration(6, viewModelPlanCharacteristicSummary);
                if (viewModelPlanCharacteristicSummary != null) {
                    planCharacteristicSummary = viewModelPlanCharacteristicSummary.getValue();
                }
                boolean hasPlanCharacteristicSummary = planCharacteristicSummary != null;
                dirtyFlags |= hasPlanCharacteristicSummary ? 0x40000000L : 0x20000000L;
                planCharacteristicSummaryVisibility = hasPlanCharacteristicSummary ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6080L) != 0) {
                LiveData<String[]> viewModelPlanOfferingNameArray = null;
                if (viewModel != null) {
                    viewModelPlanOfferingNameArray = viewModel.getPlanOfferingNameArray();
                }
                updateLiveDataRegistration(7, viewModelPlanOfferingNameArray);
                if (viewModelPlanOfferingNameArray != null) {
                    planOfferingNameArray = viewModelPlanOfferingNameArray.getValue();
                }
            }
            if ((dirtyFlags & 0x6100L) != 0) {
                MutableLiveData<Boolean> viewModelIsLoading = null;
                if (viewModel != null) {
                    viewModelIsLoading = viewModel.isLoading();
                }
                updateLiveDataRegistration(8, viewModelIsLoading);
                // safeUnbox turns a null value or a missing LiveData into false, so without a
                // model the content row shows and the placeholder is hidden.
                boolean isLoading = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                boolean isNotLoading = !isLoading;
                dirtyFlags |= isLoading ? 0x100000L : 0x80000L;
                dirtyFlags |= isNotLoading ? 0x400000L : 0x200000L;
                // the loading placeholder and the content are shown alternately
                loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
                contentVisibility = isNotLoading ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6200L) != 0) {
                LiveData<List<PlanCharacteristic>> viewModelCurrentPlanCharacteristics = null;
                if (viewModel != null) {
                    viewModelCurrentPlanCharacteristics = viewModel.getCurrentPlanCharacteristics();
                }
                updateLiveDataRegistration(9, viewModelCurrentPlanCharacteristics);
                if (viewModelCurrentPlanCharacteristics != null) {
                    currentPlanCharacteristics = viewModelCurrentPlanCharacteristics.getValue();
                }
            }
            if ((dirtyFlags & 0x6400L) != 0) {
                LiveData<Price> viewModelPlanOfferingPrice = null;
                if (viewModel != null) {
                    viewModelPlanOfferingPrice = viewModel.getPlanOfferingPrice();
                }
                updateLiveDataRegistration(10, viewModelPlanOfferingPrice);
                Price planOfferingPrice = null;
                if (viewModelPlanOfferingPrice != null) {
                    planOfferingPrice = viewModelPlanOfferingPrice.getValue();
                }
                // With no price, value and unit stay null and are still passed to bindMoneyText
                // below, while the offerings container is hidden.
                if (planOfferingPrice != null) {
                    priceValue = planOfferingPrice.getValue();
                    priceUnit = planOfferingPrice.getUnit();
                }
                boolean hasPlanOfferingPrice = planOfferingPrice != null;
                dirtyFlags |= hasPlanOfferingPrice ? 0x4000000L : 0x2000000L;
                priceVisibility = hasPlanOfferingPrice ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x6800L) != 0) {
                LiveData<String> viewModelPlanRecurringPeriod = null;
                if (viewModel != null) {
                    viewModelPlanRecurringPeriod = viewModel.getPlanRecurringPeriod();
                }
                updateLiveDataRegistration(11, viewModelPlanRecurringPeriod);
                if (viewModelPlanRecurringPeriod != null) {
                    planRecurringPeriod = viewModelPlanRecurringPeriod.getValue();
                }
            }
            if ((dirtyFlags & 0x7000L) != 0) {
                LiveData<String> viewModelRecurringPeriod = null;
                if (viewModel != null) {
                    // Slot 12 reads getCurrentPlanDescription and feeds mboundView4.
                    viewModelRecurringPeriod = viewModel.getCurrentPlanDescription();
                }
                updateLiveDataRegistration(12, viewModelRecurringPeriod);
                if (viewModelRecurringPeriod != null) {
                    recurringPeriod = viewModelRecurringPeriod.getValue();
                }
                boolean hasRecurringPeriod = recurringPeriod != null;
                dirtyFlags |= hasRecurringPeriod ? 0x10000000L : 0x8000000L;
                recurringPeriodVisibility = hasRecurringPeriod ? View.VISIBLE : View.GONE;
            }
        }

        // Apply step: each block repeats its group's mask, so it writes only values computed in
        // this pass.
        if ((dirtyFlags & 0x6100L) != 0) {
            this.currentContent.setVisibilityValue(loadingVisibility);
            // Loading shows the placeholder and hides priceRow; not loading does the reverse.
            this.priceRow.setVisibility(contentVisibility);
        }
        if ((dirtyFlags & 0x6040L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, planCharacteristicSummary);
            this.mboundView1.setVisibility(planCharacteristicSummaryVisibility);
        }
        if ((dirtyFlags & 0x6010L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView10, planInfoText);
            this.mboundView10.setVisibility(planInfoTextVisibility);
        }
        // Fixed labels, the click listener and the button text are set only on a full
        // invalidation, because 0x4000 is the only bit in this mask; a new model does not repeat
        // them.
        if ((dirtyFlags & 0x4000L) != 0) {
            BindingAdapters.bindLabelTextByKey(this.mboundView2, "purchase_change_plan_current_plan_card_label");
            BindingAdapters.bindLabelTextByKey(this.mboundView7, "purchase_change_plan_new_plan_card_label");
            this.checkNextButton.setOnClickListener(mCallback105);
            TextByKeyBindingAdapter.bindTextByKey(this.checkNextButton, "purchase_change_plan_check_next_button", null);
        }
        if ((dirtyFlags & 0x6004L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView3, planOfferingDescriptionLabel);
            this.mboundView3.setVisibility(planOfferingDescriptionLabelVisibility);
        }
        if ((dirtyFlags & 0x7000L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView4, recurringPeriod);
            this.mboundView4.setVisibility(recurringPeriodVisibility);
        }
        if ((dirtyFlags & 0x6200L) != 0) {
            // The current plan's characteristics go to mboundView6 in CURRENT mode; the offered
            // plan's go to recyclerView in PURCHASE mode further down.
            PlanCharacteristicsAdapter.bindCharacteristics(this.mboundView6, currentPlanCharacteristics, PlanOfferingMode.CURRENT);
        }
        if ((dirtyFlags & 0x6020L) != 0) {
            // The whole included layout is hidden when there are no incompatibilities; the list is
            // passed on even when null.
            this.incompatibilities.getRoot().setVisibility(planQualificationsVisibility);
            this.incompatibilities.setItems(planQualifications);
        }
        if ((dirtyFlags & 0x6080L) != 0) {
            // The string array from slot 7 is handed to the included layout as description
            // arguments.
            this.incompatibilities.setDescriptionArgs(planOfferingNameArray);
        }
        if ((dirtyFlags & 0x6001L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView9, planOfferingName);
            this.mboundView9.setVisibility(planOfferingNameVisibility);
        }
        if ((dirtyFlags & 0x6400L) != 0) {
            BindingAdapters.bindMoneyText(this.priceAmount, priceValue, priceUnit, CurrencyPosition.PREFIX);
            this.offeringsContainer.setVisibility(priceVisibility);
        }
        if ((dirtyFlags & 0x6800L) != 0) {
            TextViewBindingAdapter.setText(this.priceDisclaimer, planRecurringPeriod);
        }
        if ((dirtyFlags & 0x6002L) != 0) {
            TextViewBindingAdapter.setText(this.priceLabel, planOfferingDescription);
            this.priceLabel.setVisibility(planOfferingDescriptionVisibility);
        }
        if ((dirtyFlags & 0x6008L) != 0) {
            PlanCharacteristicsAdapter.bindCharacteristics(this.recyclerView, planCharacteristics, PlanOfferingMode.PURCHASE);
        }
        // Included bindings run last so they pick up the values set on them earlier in this pass.
        executeBindingsOn(currentContent);
        executeBindingsOn(incompatibilities);
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        OfferingViewModel viewModel = changePlanOffering;
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click with no model set is dropped; sourceId is not checked because only one
        // ClickCallback is created here.
        if (viewModelJavaLangObjectNull) {
            viewModel.onConfirmClick();
        }
    }
}
