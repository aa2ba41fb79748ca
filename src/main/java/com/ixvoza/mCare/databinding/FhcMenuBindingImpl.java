/*
 * Binds the FHC menu screen to an FHCViewModel: setViewModel stores the model and requests a
 * rebind, executeBindings reads the model's card image, carousel items, loading flag and benefit
 * status and pushes texts, icons, visibilities and the carousel into the views, and handleClick
 * turns taps into the model's post calls. Three LiveData objects are watched through local field
 * slots 0, 1 and 2; a change to one sets its own dirty bit so only the views depending on it are
 * rebound. Benefit status comes from a plain getter, so status-based views refresh only when the
 * model is replaced or everything is invalidated.
 */
package com.ixvoza.mCare.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;

/**
 * Implementing ClickHandler lets a single handleClick serve all seven click wrappers, each built
 * with its own source id.
 */
public class FhcMenuBindingImpl extends FragmentFhcBinding implements com.ixvoza.mCare.generated.callback.ClickListenerWrapper.ClickHandler {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts INCLUDES = null;
    /**
     * Views with no binding expression are found by resource id and placed at indices 26 to 30 of
     * the mapBindings array; the superclass receives them through its constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray VIEW_IDS = new android.util.SparseIntArray();
    static {
        VIEW_IDS.put(R.id.fhc_menu_schedule_appointment_layout, 26);
        VIEW_IDS.put(R.id.fhc_menu_schedule_appointment_arrow, 27);
        VIEW_IDS.put(R.id.fhc_menu_customer_service_icon, 28);
        VIEW_IDS.put(R.id.fhc_menu_customer_service_layout, 29);
        VIEW_IDS.put(R.id.fhc_menu_customer_service_arrow, 30);
    }
    // views
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareLinearLayout rootLayout;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareButton actionButton2;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView usageTitle;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView usageDescription;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareLinearLayout planDetailsLayout;
    /**
     * Clicks go to source id 4, which posts the active or inactive usage first-card event
     * depending on the status at click time.
     */
    @NonNull
    private final androidx.cardview.widget.CardView usageCard;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView usageCardTitle;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView usageCardDescription;
    /**
     * Clicks go to source id 5; its visibility follows the active flag, so it only shows for an
     * ACTIVE status.
     */
    @NonNull
    private final androidx.cardview.widget.CardView helpCard;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView campaignTitle;
    /**
     * Clicks go to source id 6, which posts the active or inactive campaign card event.
     */
    @NonNull
    private final androidx.cardview.widget.CardView planDetailsCard;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView planDetailsTitle;
    /**
     * Receives the model's card image string through bindCarouselIcon whenever dirty bit 0x1 or a
     * model swap triggers a rebind.
     */
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareImageView heroImage;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView campaignDescription;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView campaignButtonText;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView helpDescription;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareLinearLayout helpLayout;
    /**
     * Visible only while the model's loading LiveData holds true.
     */
    @NonNull
    private final android.widget.HorizontalScrollView scrollView;
    /**
     * Carousel list; its visibility and contents come from the model's carousel items LiveData in
     * slot 1.
     */
    @NonNull
    private final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView planLongDescription;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView planShortDescription;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareButton planDetailsButton;
    /**
     * Its child order is handed to switchChildOrder together with the raw benefit status.
     */
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareLinearLayout campaignLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener helpClickListener;
    @Nullable
    private final android.view.View.OnClickListener planDetailsClickListener;
    @Nullable
    private final android.view.View.OnClickListener usageClickListener;
    @Nullable
    private final android.view.View.OnClickListener activateClickListener;
    @Nullable
    private final android.view.View.OnClickListener campaignClickListener;
    @Nullable
    private final android.view.View.OnClickListener toggleClickListener;
    @Nullable
    private final android.view.View.OnClickListener helpLayoutClickListener;
    /**
     * Bits: 0x1 card image changed, 0x2 carousel items changed, 0x4 loading changed, 0x8 model
     * replaced, 0x10 full invalidation. The initial -1 marks everything pending until the
     * constructor's invalidateAll narrows it to 0x10.
     */
    private long mDirtyFlags = -1L;

    public FhcMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 slots cover indices 0 to 30: those up to 25 hold views the constructor casts and
        // stores, 26 to 30 the id-only views from VIEW_IDS.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, INCLUDES, VIEW_IDS));
    }
    private FhcMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of observable local fields, matching the LiveData registrations 0 to 2 in
        // executeBindings and the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[23]
            , (com.ixvoza.mCare.ui.base.MCareTextView) bindings[24]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[30]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[28]
            , (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[29]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[27]
            , (com.ixvoza.mCare.ui.base.MCareImageView) bindings[14]
            , (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[26]
            );
        // Each binding tag is cleared once its view has been found, and setRootTag then ties this
        // binding to the root view.
        this.actionButton.setTag(null);
        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        this.rootLayout = (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton2 = (com.ixvoza.mCare.ui.base.MCareButton) bindings[1];
        this.actionButton2.setTag(null);
        this.usageTitle = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[10];
        this.usageTitle.setTag(null);
        this.usageDescription = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[11];
        this.usageDescription.setTag(null);
        this.planDetailsLayout = (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[12];
        this.planDetailsLayout.setTag(null);
        this.usageCard = (androidx.cardview.widget.CardView) bindings[13];
        this.usageCard.setTag(null);
        this.usageCardTitle = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[15];
        this.usageCardTitle.setTag(null);
        this.usageCardDescription = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[16];
        this.usageCardDescription.setTag(null);
        this.helpCard = (androidx.cardview.widget.CardView) bindings[17];
        this.helpCard.setTag(null);
        this.campaignTitle = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[18];
        this.campaignTitle.setTag(null);
        this.planDetailsCard = (androidx.cardview.widget.CardView) bindings[19];
        this.planDetailsCard.setTag(null);
        this.planDetailsTitle = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[2];
        this.planDetailsTitle.setTag(null);
        this.heroImage = (com.ixvoza.mCare.ui.base.MCareImageView) bindings[20];
        this.heroImage.setTag(null);
        this.campaignDescription = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[21];
        this.campaignDescription.setTag(null);
        this.campaignButtonText = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[22];
        this.campaignButtonText.setTag(null);
        this.helpDescription = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[25];
        this.helpDescription.setTag(null);
        this.helpLayout = (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[3];
        this.helpLayout.setTag(null);
        this.scrollView = (android.widget.HorizontalScrollView) bindings[4];
        this.scrollView.setTag(null);
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) bindings[5];
        this.recyclerView.setTag(null);
        this.planLongDescription = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[6];
        this.planLongDescription.setTag(null);
        this.planShortDescription = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[7];
        this.planShortDescription.setTag(null);
        this.planDetailsButton = (com.ixvoza.mCare.ui.base.MCareButton) bindings[8];
        this.planDetailsButton.setTag(null);
        this.campaignLayout = (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[9];
        this.campaignLayout.setTag(null);
        setRootTag(root);
        // listeners
        helpClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 6);
        planDetailsClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 2);
        usageClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 5);
        activateClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 1);
        campaignClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 4);
        toggleClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 7);
        helpLayoutClickListener = new com.ixvoza.mCare.generated.callback.ClickListenerWrapper(this, 3);
        // Sets bit 0x10 and requests the first bind, so listeners and every status-based view are
        // applied once even before a model is set, with a null model giving the inactive texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing is enough because 0x10 lies inside every mask
                // executeBindings tests: 0x1f, 0x19, 0x1a, 0x1c, 0x18 and 0x10.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from setViewModel, a LiveData change or invalidateAll, counts
            // as pending until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 22 is the view model; any other id returns false.
        if (22 == variableId) {
            setViewModel((com.ixvoza.mCare.ui.models.FHCViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.ixvoza.mCare.ui.models.FHCViewModel ViewModel) {
        // A new model, or null, sets bit 0x8, which is part of masks 0x19, 0x1a, 0x1c and 0x18, so
        // every model-derived value is re-read and each LiveData slot is re-registered against the
        // new model's objects.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Observers of this binding hear about the viewModel property change before the rebind is
        // scheduled.
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 the card image, 1 the
        // carousel items, 2 the loading flag; unknown slots are ignored.
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the card image LiveData, so the handler's bit 0x1 reruns only the
                // hero image block.
                return onStatusChanged((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onPlansChanged((androidx.lifecycle.LiveData<java.util.List<com.ixvoza.mCare.model.CarouselItem>>) object, fieldId);
            case 2 :
                return onLoadingChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onStatusChanged(androidx.lifecycle.LiveData<java.lang.String> ViewModelOBenefitStatus, int fieldId) {
        // fieldId 0 means the whole value changed; returning true lets the base class schedule a
        // rebind, while false ignores other notifications.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onPlansChanged(androidx.lifecycle.LiveData<java.util.List<com.ixvoza.mCare.model.CarouselItem>> ViewModelOPlans, int fieldId) {
        // Bit 0x2 reruns the carousel block: item list, card click listener and RecyclerView
        // visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onLoadingChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelOLoading, int fieldId) {
        // Bit 0x4 reruns only the scroll view visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copy and clear the flags under the lock; a change arriving while the views are being
        // updated sets a new bit and gets its own pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local so a concurrent setViewModel cannot switch it
        // partway through the pass.
        com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
        java.lang.String usageDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageDescription = null;
        java.lang.String usageTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageTitle = null;
        java.lang.String planDetailsButtonViewModelOBenefitStatusActivePlanjavaLangStringActivePlanDetailsButtonViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanDetailsButton = null;
        androidx.lifecycle.LiveData<java.lang.String> ViewModelOCardImageData = null;
        java.lang.String ViewModelOCardImage = null;
        int scrollViewViewModelOLoadingViewGONEViewGONEkotlinTransformThisNotNull = 0;
        androidx.lifecycle.LiveData<java.util.List<com.ixvoza.mCare.model.CarouselItem>> ViewModelOPlans = null;
        java.util.List<com.ixvoza.mCare.model.CarouselItem> ViewModelOPlansValue = null;
        boolean ViewModelOPlansValueNotNull = false;
        java.lang.String helpTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveHelpTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveHelpTitle = null;
        int iconImageViewModelOBenefitStatusActiveIcVirtualIcDiagnostics = 0;
        com.ixvoza.mCare.model.types.BenefitStatus ViewModelOBenefitStatus1 = null;
        boolean ViewModelOBenefitStatusActive = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelOLoading = null;
        java.lang.Boolean ViewModelOLoadingValue = null;
        boolean ViewModelOLoadingSafeUnbox = false;
        java.lang.String campaignCardTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignCardTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignCardTitle = null;
        com.ixvoza.mCare.ui.custom.CarouselAdapter.OnCarouselCardClickListener ViewModelOOnCarouselCardClickListener = null;
        java.lang.String campaignDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignDescription = null;
        java.lang.String usageCardTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageCardTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageCardTitle = null;
        java.lang.String planShortDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActivePlanShortDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanShortDescription = null;
        java.lang.String planLongDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActivePlanLongDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanLongDescription = null;
        java.lang.String planDetailsTitleViewModelOBenefitStatusActivePlanjavaLangStringActivePlanDetailsTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanDetailsTitle = null;
        java.lang.String campaignCardButtonViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignCardButtonViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignCardButton = null;
        int iconImageViewModelOBenefitStatusActivePlanActionButtonActionButton2planDetailsCardViewModelOBenefitStatusActivePlanViewVISIBLEViewModelOBenefitStatusActivePlanViewVISIBLEViewGONE = 0;
        int planDetailsLayoutViewModelOBenefitStatusInactivePlanViewGONEViewModelOBenefitStatusActivePlanViewGONEViewVISIBLE = 0;
        java.lang.String usageCardDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageCardDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageCardDescription = null;
        java.lang.String helpDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveHelpDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveHelpDescription = null;
        int rvCarouselOBvViewVISIBLEViewModelOPlansJavaLangObjectNullViewVISIBLEViewGONE = 0;

        // 0x1f covers every bit, so nothing is computed when no bit is set; locals not computed
        // keep their null, false or 0 defaults.
        if ((dirtyFlags & 0x1fL) != 0) {
            // Runs on a full invalidation, a model swap or a card image change (0x10|0x8|0x1).
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.cardImage
                        ViewModelOCardImageData = viewModel.getCardImage();
                    }
                    // Swaps the object observed in slot 0 for the current model's LiveData; with a
                    // null model nothing of the earlier model stays observed there.
                    updateLiveDataRegistration(0, ViewModelOCardImageData);

                    // A null model or an unset LiveData leaves the image string null, and that
                    // null still reaches bindCarouselIcon.
                    if (ViewModelOCardImageData != null) {
                        ViewModelOCardImage = ViewModelOCardImageData.getValue();
                    }
            }
            // Runs on a full invalidation, a model swap or a carousel items change (0x10|0x8|0x2).
            if ((dirtyFlags & 0x1aL) != 0) {

                    // With a null model both the item list and the card click listener stay null
                    // and are passed to bindCarousel that way.
                    if (viewModel != null) {
                        // read ViewModel.plans
                        ViewModelOPlans = viewModel.getCarouselItems();
                        // read ViewModel.onCarouselCardClickListener
                        ViewModelOOnCarouselCardClickListener = viewModel.getOnCarouselCardClickListener();
                    }
                    updateLiveDataRegistration(1, ViewModelOPlans);

                    if (ViewModelOPlans != null) {
                        ViewModelOPlansValue = ViewModelOPlans.getValue();
                    }
                    // Only null counts as not loaded; an empty list is non-null, so it still makes
                    // the RecyclerView visible.
                    ViewModelOPlansValueNotNull = ViewModelOPlansValue != null;

                if((dirtyFlags & 0x1aL) != 0) {
                    if (ViewModelOPlansValueNotNull) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }

                    // carousel is shown only once the plans are loaded
                    rvCarouselOBvViewVISIBLEViewModelOPlansJavaLangObjectNullViewVISIBLEViewGONE = (ViewModelOPlansValueNotNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
            // Runs on a full invalidation, a model swap or a loading change (0x10|0x8|0x4).
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.loading
                        ViewModelOLoading = viewModel.getLoading();
                    }
                    updateLiveDataRegistration(2, ViewModelOLoading);

                    if (ViewModelOLoading != null) {
                        ViewModelOLoadingValue = ViewModelOLoading.getValue();
                    }
                    // safeUnbox turns a null Boolean into false, so a null model or an unset
                    // loading value hides the scroll view.
                    ViewModelOLoadingSafeUnbox = safeUnbox(ViewModelOLoadingValue);

                if((dirtyFlags & 0x1cL) != 0) {
                    if (ViewModelOLoadingSafeUnbox) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }

                    // Example: loading true gives VISIBLE; false or null gives GONE.
                    scrollViewViewModelOLoadingViewGONEViewGONEkotlinTransformThisNotNull = (ViewModelOLoadingSafeUnbox) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
            // Status comes from a getter, not LiveData, and nothing registers for it, so a status
            // change only shows once a new model is set or invalidateAll is called.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.benefitStatus
                        ViewModelOBenefitStatus1 = viewModel.getBenefitStatus();
                    }

                    // Reference comparison with the ACTIVE constant; null or any other status
                    // counts as not active and selects every inactive value below.
                    ViewModelOBenefitStatusActive = (ViewModelOBenefitStatus1) == (com.ixvoza.mCare.model.types.BenefitStatus.ACTIVE);

                if((dirtyFlags & 0x18L) != 0) {
                    // record the taken branch of every status-dependent expression
                    if (ViewModelOBenefitStatusActive) {
                            dirtyFlags |= 0x40L | 0x100L | 0x400L | 0x1000L | 0x4000L | 0x10000L | 0x40000L | 0x100000L
                                    | 0x1000000L | 0x10000000L | 0x40000000L | 0x100000000L | 0x400000000L | 0x1000000000L
                                    | 0x4000000000L | 0x10000000000L;
                    }
                    else {
                            dirtyFlags |= 0x20L | 0x80L | 0x200L | 0x800L | 0x2000L | 0x8000L | 0x20000L | 0x80000L
                                    | 0x800000L | 0x8000000L | 0x20000000L | 0x80000000L | 0x200000000L | 0x800000000L
                                    | 0x2000000000L | 0x8000000000L;
                    }
                }

                    // Each string below is picked by the active flag: ACTIVE gives
                    // texts.mva10.fhc.active.usage.description here, anything else the matching
                    // inactive string.
                    usageDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageDescription = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.usage.description") : ("texts.mva10.fhc.inactive.usage.description");
                    // One visibility is shared by actionButton2, helpCard and helpLayout: VISIBLE
                    // when active, GONE otherwise.
                    iconImageViewModelOBenefitStatusActivePlanActionButtonActionButton2planDetailsCardViewModelOBenefitStatusActivePlanViewVISIBLEViewModelOBenefitStatusActivePlanViewVISIBLEViewGONE = (ViewModelOBenefitStatusActive) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                    helpTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveHelpTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveHelpTitle = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.help.title") : ("texts.mva10.fhc.inactive.help.title");
                    // The opposite rule: planDetailsLayout is GONE when active and VISIBLE
                    // otherwise.
                    planDetailsLayoutViewModelOBenefitStatusInactivePlanViewGONEViewModelOBenefitStatusActivePlanViewGONEViewVISIBLE = (ViewModelOBenefitStatusActive) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                    planDetailsTitleViewModelOBenefitStatusActivePlanjavaLangStringActivePlanDetailsTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanDetailsTitle = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.plandetails.title") : ("texts.mva10.fhc.inactive.plandetails.title");
                    campaignDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignDescription = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.campaigncard.description") : ("texts.mva10.fhc.inactive.campaigncard.description");
                    planDetailsButtonViewModelOBenefitStatusActivePlanjavaLangStringActivePlanDetailsButtonViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanDetailsButton = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.plandetails.button") : ("texts.mva10.fhc.inactive.plandetails.button");
                    campaignCardButtonViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignCardButtonViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignCardButton = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.campaigncard.button") : ("texts.mva10.fhc.inactive.campaigncard.button");
                    helpDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveHelpDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveHelpDescription = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.help.description") : ("texts.mva10.fhc.inactive.help.description");
                    campaignCardTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignCardTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignCardTitle = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.campaigncard.title") : ("texts.mva10.fhc.inactive.campaigncard.title");
                    usageCardTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageCardTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageCardTitle = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.usage.card.first.title") : ("texts.mva10.fhc.inactive.usage.card.first.title");
                    // The icon is the drawable resource ic_virtual when active and ic_diagnostics
                    // otherwise.
                    iconImageViewModelOBenefitStatusActiveIcVirtualIcDiagnostics = (ViewModelOBenefitStatusActive) ? (R.drawable.ic_virtual) : (R.drawable.ic_diagnostics);
                    planLongDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActivePlanLongDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanLongDescription = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.plandetails.longdescription") : ("texts.mva10.fhc.inactive.plandetails.longdescription");
                    planShortDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActivePlanShortDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanShortDescription = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.plandetails.shortdescription") : ("texts.mva10.fhc.inactive.plandetails.shortdescription");
                    usageCardDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageCardDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageCardDescription = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.usage.card.first.description") : ("texts.mva10.fhc.inactive.usage.card.first.description");
                    usageTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageTitle = (ViewModelOBenefitStatusActive) ? ("texts.mva10.fhc.active.usage.title") : ("texts.mva10.fhc.inactive.usage.title");
            }
        }
        // Listeners are attached only on bit 0x10, which only invalidateAll sets; handleClick
        // reads the model at click time, so a model swap does not need them attached again.
        if ((dirtyFlags & 0x10L) != 0) {

            // actionButton uses source id 7, which posts the active or inactive support call.
            this.actionButton.setOnClickListener(toggleClickListener);
            // actionButton2 uses source id 1, which posts the header consult button event.
            this.actionButton2.setOnClickListener(activateClickListener);
            // The remaining routing by source id: planDetailsLayout 3 (help layout), usageCard 4
            // (usage first card), helpCard 5 (usage second card), planDetailsCard 6 (campaign
            // card), planDetailsButton 2 (plan details button).
            this.planDetailsLayout.setOnClickListener(helpLayoutClickListener);
            this.usageCard.setOnClickListener(campaignClickListener);
            this.helpCard.setOnClickListener(usageClickListener);
            this.planDetailsCard.setOnClickListener(helpClickListener);
            this.planDetailsButton.setOnClickListener(planDetailsClickListener);
        }
        // Every value used here was computed from the same active flag in the 0x18 block above, so
        // texts, icon and visibilities never mix the two states.
        if ((dirtyFlags & 0x18L) != 0) {

            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.titleText, helpTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveHelpTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveHelpTitle);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindDrawable(this.iconImage, iconImageViewModelOBenefitStatusActiveIcVirtualIcDiagnostics);
            this.actionButton2.setVisibility(iconImageViewModelOBenefitStatusActivePlanActionButtonActionButton2planDetailsCardViewModelOBenefitStatusActivePlanViewVISIBLEViewModelOBenefitStatusActivePlanViewVISIBLEViewGONE);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.usageTitle, usageTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageTitle);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.usageDescription, usageDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageDescription);
            this.planDetailsLayout.setVisibility(planDetailsLayoutViewModelOBenefitStatusInactivePlanViewGONEViewModelOBenefitStatusActivePlanViewGONEViewVISIBLE);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.usageCardTitle, usageCardTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageCardTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageCardTitle);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.usageCardDescription, usageCardDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveUsageCardDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveUsageCardDescription);
            this.helpCard.setVisibility(iconImageViewModelOBenefitStatusActivePlanActionButtonActionButton2planDetailsCardViewModelOBenefitStatusActivePlanViewVISIBLEViewModelOBenefitStatusActivePlanViewVISIBLEViewGONE);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.campaignTitle, campaignCardTitleViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignCardTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignCardTitle);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.planDetailsTitle, planDetailsTitleViewModelOBenefitStatusActivePlanjavaLangStringActivePlanDetailsTitleViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanDetailsTitle);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.campaignDescription, campaignDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignDescription);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.campaignButtonText, campaignCardButtonViewModelOBenefitStatusActivePlanjavaLangStringActiveCampaignCardButtonViewModelOBenefitStatusInactivePlanjavaLangStringInactiveCampaignCardButton);
            // The help and plan descriptions go through bindHtmlText, while the other strings use
            // bindText.
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindHtmlText(this.helpDescription, helpDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActiveHelpDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactiveHelpDescription);
            this.helpLayout.setVisibility(iconImageViewModelOBenefitStatusActivePlanActionButtonActionButton2planDetailsCardViewModelOBenefitStatusActivePlanViewVISIBLEViewModelOBenefitStatusActivePlanViewVISIBLEViewGONE);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindHtmlText(this.planLongDescription, planLongDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActivePlanLongDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanLongDescription);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindHtmlText(this.planShortDescription, planShortDescriptionViewModelOBenefitStatusActivePlanjavaLangStringActivePlanShortDescriptionViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanShortDescription);
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindText(this.planDetailsButton, planDetailsButtonViewModelOBenefitStatusActivePlanjavaLangStringActivePlanDetailsButtonViewModelOBenefitStatusInactivePlanjavaLangStringInactivePlanDetailsButton);
            // The raw status, which may be null, is passed so the adapter can order
            // campaignLayout's children for it.
            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.switchChildOrder(this.campaignLayout, ViewModelOBenefitStatus1);
        }
        // The hero image is refreshed on card image changes as well as on model swaps and full
        // invalidations.
        if ((dirtyFlags & 0x19L) != 0) {

            com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters.bindCarouselIcon(this.heroImage, ViewModelOCardImage);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

                this.scrollView.setVisibility(scrollViewViewModelOLoadingViewGONEViewGONEkotlinTransformThisNotNull);
        }
        // Visibility is set before bindCarousel hands the list and click listener to the adapter;
        // a null list both hides the RecyclerView and is passed on.
        if ((dirtyFlags & 0x1aL) != 0) {

            this.recyclerView.setVisibility(rvCarouselOBvViewVISIBLEViewModelOPlansJavaLangObjectNullViewVISIBLEViewGONE);
            com.ixvoza.mCare.ui.custom.CarouselAdapter.bindCarousel(this.recyclerView, ViewModelOPlansValue, ViewModelOOnCarouselCardClickListener);
        }
    }

    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // Each case takes the current model and does nothing when it is null, so taps made before
        // setViewModel are dropped.
        switch(sourceId) {
        case 1: {
                // localize variables for thread safety
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.postHeaderConsultButton();
                }
                break;
            }
        case 2: {
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    // Status is read at click time, so the posted event follows the model's
                    // current status even if the visible texts were bound from an earlier one.
                    if (viewModel.getBenefitStatus() != com.ixvoza.mCare.model.types.BenefitStatus.ACTIVE) {
                        viewModel.postInactivePlanDetailsButton();
                    } else {
                        viewModel.postActivePlanDetailsButton();
                    }
                }
                break;
            }
        case 3: {
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.postHelpLayout();
                }
                break;
            }
        // Source 4 (usageCard) picks between the inactive and active usage first-card events.
        case 4: {
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    if (viewModel.getBenefitStatus() != com.ixvoza.mCare.model.types.BenefitStatus.ACTIVE) {
                        viewModel.postInactiveUsageFirstCard();
                    } else {
                        viewModel.postActiveUsageFirstCard();
                    }
                }
                break;
            }
        // Source 5 posts the active second-card event whatever the status; its card is only
        // visible for an ACTIVE status.
        case 5: {
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.postActiveUsageSecondCard();
                }
                break;
            }
        // Source 6 (planDetailsCard) picks between the inactive and active campaign card events.
        case 6: {
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    if (viewModel.getBenefitStatus() != com.ixvoza.mCare.model.types.BenefitStatus.ACTIVE) {
                        viewModel.postInactiveCampaignCard();
                    } else {
                        viewModel.postActiveCampaignCard();
                    }
                }
                break;
            }
        // Source 7 (actionButton) picks between the inactive and active support call events.
        case 7: {
                com.ixvoza.mCare.ui.models.FHCViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    if (viewModel.getBenefitStatus() != com.ixvoza.mCare.model.types.BenefitStatus.ACTIVE) {
                        viewModel.postInactiveSupportCall();
                    } else {
                        viewModel.postActiveSupportCall();
                    }
                }
                break;
            }
        }
    }
}
