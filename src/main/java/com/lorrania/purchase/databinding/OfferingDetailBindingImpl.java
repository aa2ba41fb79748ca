/*
 * Binds one PlanCharacteristic to an icon and a text inside a LinearLayout. setViewModel stores
 * the value and sets bit 0x1, and invalidateAll sets bit 0x2. executeBindings, run later by the
 * base class, copies and clears those bits under the lock, reads icon and description once, and
 * passes them to ChangePlanBindingAdapters and TextViewBindingAdapter. No observable field is
 * registered. A later change inside the same PlanCharacteristic reaches the views only after
 * setViewModel or invalidateAll is called again.
 */
package com.lorrania.purchase.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorrania.purchase.BR2;

@SuppressWarnings("unchecked")
public class OfferingDetailBindingImpl extends OfferingDetailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Starting at -1 leaves every bit set until the constructor's invalidateAll overwrites the
     * value with 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout mRoot;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mIconView;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mTitleView;

    public OfferingDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers the layout's three views into an array: index 0 is the root, 1 the
        // icon and 2 the title. The casts in the next constructor depend on this order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private OfferingDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of zero means the binding tracks no observable slots.
        super(bindingComponent, root, 0
        );
        this.mRoot = (android.widget.LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mIconView = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.mIconView.setTag(null);
        this.mTitleView = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mTitleView.setTag(null);
        // setRootTag links this binding to its root view, so DataBindingUtil.getBinding can find
        // it from that view.
        setRootTag(root);
        // Schedules the first bind. A binding that never gets a view model still runs
        // executeBindings once and passes null icon and text to the adapters.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing replaces the -1 start value with just the full-refresh
            // bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero bit means a change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only the planCharacteristic id is accepted. Any other id returns false, so the caller
        // can tell this layout has no such variable. A value of the wrong type fails the cast with
        // ClassCastException.
        if (BR2.planCharacteristic == variableId) {
            setViewModel((com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Listeners on the binding hear of the change under BR2.planCharacteristic. requestRebind
        // then schedules executeBindings instead of binding at once.
        notifyPropertyChanged(BR2.planCharacteristic);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no slots registered, every field change is reported as not handled.
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a setViewModel made during this pass sets
            // a fresh bit and gets its own pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelIcon = null;
        java.lang.String viewModelDescription = null;
        com.lorrania.purchase.ui.changeplan.offering.PlanCharacteristic viewModel = this.viewModel;

        // 0x3 covers a new view model (0x1) and a full refresh (0x2). Either one rereads both
        // values.
        if ((dirtyFlags & 0x3L) != 0) {





                // With a null view model both strings stay null, and the adapters below receive
                // null.
                if (viewModel != null) {
                    // read viewModel.icon
                    viewModelIcon = viewModel.getIcon();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The icon and the title are always written together, under the same mask as the
            // reads.
            com.lorrania.purchase.ui.changeplan.utils.ChangePlanBindingAdapters.bindPlanCharacteristicIcon(this.mIconView, viewModelIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, viewModelDescription);
        }
    }
}
