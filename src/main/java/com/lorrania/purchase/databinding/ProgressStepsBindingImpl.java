/*
 * Switches the progress step strip between a shimmer placeholder and the real step view, and feeds
 * the labels and current step to the step view. Setters record changes as bits in mDirtyFlags (0x1
 * visible, 0x2 current step, 0x4 labels, 0x8 full invalidation) and request a rebind.
 * executeBindings takes and clears those bits. It then works out the visibilities under mask 0x9
 * and the step index under mask 0xe, and applies each group only when its mask is hit.
 */
package com.lorrania.purchase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorrania.foundation.ui.progressstepview.ProgressStepView;
import com.lorrania.purchase.BR2;

public class ProgressStepsBindingImpl extends ProgressStepsBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final FrameLayout rootFrame;
    @NonNull
    private final ShimmerFrameLayout shimmerLayout;
    @NonNull
    private final ProgressStepView progressStepView;
    // pending-change bits; all set until the first binding pass
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProgressStepsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots in tag order hold the root frame, the shimmer and the step view; none is
        // looked up by id.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ProgressStepsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.shimmerLayout = (com.facebook.shimmer.ShimmerFrameLayout) bindings[1];
        this.shimmerLayout.setTag(null);
        this.progressStepView = (com.lorrania.foundation.ui.progressstepview.ProgressStepView) bindings[2];
        this.progressStepView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 falls inside both masks 0x9 and 0xe, so a full invalidation recomputes
                // visibility and rebinds the titles.
                mDirtyFlags = 0x8L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Unknown ids return false, and a value of the wrong type fails its cast; this id is the
        // route to setVisible for code holding only the base type.
        if (BR2.visible == variableId) {
            setVisible((java.lang.Boolean) variable);
        }
        else if (BR2.currentStep == variableId) {
            setCurrentStep((java.lang.Integer) variable);
        }
        else if (BR2.stepLabels == variableId) {
            setStepLabels((java.util.List<java.lang.String>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setCurrentStep(@Nullable Integer CurrentStep) {
        this.currentStep = CurrentStep;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR2.currentStep);
        super.requestRebind();
    }
    @Override
    public void setStepLabels(@Nullable java.util.List<java.lang.String> StepLabels) {
        this.stepLabels = StepLabels;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR2.stepLabels);
        super.requestRebind();
    }
    /**
     * Not an override, because the base holds the visible field but declares no setter for it.
     */
    public void setVisible(@Nullable java.lang.Boolean Visible) {
        this.visible = Visible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR2.visible);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are taken and cleared together under the lock, so a setter running during
            // this pass is kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean visible = this.visible;
        java.lang.Integer currentStep = this.currentStep;
        java.util.List<java.lang.String> stepLabels = this.stepLabels;
        int progressStepViewViewGONEViewVISIBLE = 0;
        int shimmerLayoutViewGONEViewVISIBLE = 0;
        boolean visibleBooleanValue = false;
        int currentStepInt = 0;

        if ((dirtyFlags & 0x9L) != 0) {



                // A null visible stays false, which shows the step view and hides the shimmer.
                if (visible != null) {
                    // read visible.booleanValue()
                    visibleBooleanValue = visible.booleanValue();
                }
            if((dirtyFlags & 0x9L) != 0) {
                if(visibleBooleanValue) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
            // read visible.booleanValue() ? View.GONE : View.VISIBLE
            progressStepViewViewGONEViewVISIBLE = ((visibleBooleanValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read visible.booleanValue() ? View.VISIBLE : View.GONE
            shimmerLayoutViewGONEViewVISIBLE = ((visibleBooleanValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The index is read under the same mask used for binding titles, because
        // bindProgressTitles takes the labels and the step together.
        if ((dirtyFlags & 0xeL) != 0) {


                // A null currentStep leaves the index at 0.
                if (currentStep != null) {
                    // read currentStep
                    currentStepInt = currentStep.intValue();
                }
        }
        if ((dirtyFlags & 0x9L) != 0) {

            this.shimmerLayout.setVisibility(shimmerLayoutViewGONEViewVISIBLE);
            this.progressStepView.setVisibility(progressStepViewViewGONEViewVISIBLE);
        }
        // For example, setStepLabels alone leaves 0x4. Since 0x4 & 0x9 is 0, the visibilities stay
        // as they are, while 0x4 & 0xe is 4, so the titles are rebound with the current index.
        if ((dirtyFlags & 0xeL) != 0) {

            com.lorrania.purchase.utils.BindingAdapters.bindProgressTitles(this.progressStepView, stepLabels, currentStepInt);
        }
    }
}
