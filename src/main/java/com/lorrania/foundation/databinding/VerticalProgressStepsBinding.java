/*
 * Binds a vertical list of progress steps into the stepperContainer LinearLayout. The fragment
 * manager and the ProgressStepsViewModel, both set as variables, and the view model's observable
 * steps field all feed one call to ProgressStepViewBindingAdapters.setSteps. Each setter or field
 * change sets a dirty bit and requests a rebind; executeBindings then re-reads the steps and the
 * click callback and passes them on together with the fragment manager. The bits are 0x1 steps
 * changed, 0x2 fragment manager, 0x4 view model and 0x8 full invalidation.
 */
package com.lorrania.foundation.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrania.foundation.BR;

public class VerticalProgressStepsBinding extends VerticalStepperLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // There is no id map: the root LinearLayout is the only bound view and fills the single
        // array slot.
        sViewsWithIds = null;
    }

    public VerticalProgressStepsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private VerticalProgressStepsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observer slot 0 for the steps field; bindings[0] is
        // the root, which is passed as stepperContainer.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[0]
            );
        // The root is also the stepperContainer field, so its tag is cleared through that field.
        this.stepperContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-invalidation bit inside the 0xf mask.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Two variable ids are accepted. Any other id returns false so the caller can tell the
        // value was not taken.
        if (BR.fragmentManager == variableId) {
            setFragmentManager((androidx.fragment.app.FragmentManager) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragmentManager(@Nullable androidx.fragment.app.FragmentManager FragmentManager) {
        this.fragmentManager = FragmentManager;
        synchronized(this) {
            // 0x2 reruns the single binding group with the new fragment manager.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.fragmentManager);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepsViewModel ViewModel) {
        // Stored in the inherited verticalStepViewModel field but announced under BR.viewModel,
        // the same id that setVariable matches.
        this.verticalStepViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the steps field registered in executeBindings.
                return onChangeSteps((androidx.databinding.ObservableField<java.util.ArrayList<com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSteps(androidx.databinding.ObservableField<java.util.ArrayList<com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep>> Steps, int fieldId) {
        // Only whole-field notifications (BR._all) set bit 0x1 and lead to a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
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
            // The flags are copied and cleared under the lock, so a change made during the pass
            // schedules another pass.
            mDirtyFlags = 0;
        }
        androidx.fragment.app.FragmentManager fragmentManager = this.fragmentManager;
        com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepsViewModel viewModel = this.verticalStepViewModel;
        java.util.ArrayList<com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep> stepsViewModelSteps = null;
        kotlin.jvm.functions.Function1<Integer, kotlin.Unit> stepsViewModelOnStepClick = null;
        androidx.databinding.ObservableField<java.util.ArrayList<com.lorrania.foundation.ui.progressstepview.vertical.ProgressStep>> androidxDatabindingObservableFieldArrayListComVfgFoundationUiProgressstepviewVerticalProgressStepSteps = null;

        // Every dirty bit falls inside 0xf, so any change re-reads both the click callback and the
        // steps list.
        if ((dirtyFlags & 0xfL) != 0) {



                // With a null view model, the callback, the field and the list all stay null, and
                // setSteps receives nulls.
                if (viewModel != null) {
                    // read viewModel.onStepClick
                    stepsViewModelOnStepClick = viewModel.getOnStepClick();
                    // read viewModel.steps
                    androidxDatabindingObservableFieldArrayListComVfgFoundationUiProgressstepviewVerticalProgressStepSteps = viewModel.getSteps();
                }
                // Re-registers slot 0 to the current steps field. A null field drops the previous
                // observer, so a replaced view model's old field no longer triggers rebinds.
                updateRegistration(0, androidxDatabindingObservableFieldArrayListComVfgFoundationUiProgressstepviewVerticalProgressStepSteps);


                if (androidxDatabindingObservableFieldArrayListComVfgFoundationUiProgressstepviewVerticalProgressStepSteps != null) {
                    // read viewModel.steps.get()
                    stepsViewModelSteps = androidxDatabindingObservableFieldArrayListComVfgFoundationUiProgressstepviewVerticalProgressStepSteps.get();
                }
        }
        // setSteps receives the list value rather than the field. Replacing the list with set()
        // reaches this call again through bit 0x1, but changing the ArrayList in place sends no
        // notification through the field.
        if ((dirtyFlags & 0xfL) != 0) {

            com.lorrania.foundation.ui.progressstepview.vertical.ProgressStepViewBindingAdapters.setSteps(this.stepperContainer, stepsViewModelSteps, fragmentManager, stepsViewModelOnStepClick);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
