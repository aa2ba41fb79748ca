/*
 * Binds an Mva10LayoutModel onto the mva10 layout's title text, close and back buttons,
 * ImageSwitcher and top and bottom bar views. setViewState, setVariable and callbacks from the
 * registered model set bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under a lock, reads the model getters, resolves colour resources and pushes
 * the values to the views.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.lorrania.foundation.ui.mva10layout.AnimationBindings;
import com.lorrania.foundation.ui.mva10layout.Mva10LayoutModel;
import com.lorrania.foundation.ui.mva10layout.ResourceImageView;
import com.lorrania.foundation.ui.mva10layout.Timing;
import com.lorvolix.mva10.foundation.BindingVariables;
import com.lorvolix.mva10.foundation.ViewIds;
import com.lorvolix.mva10.foundation.ui.mva10layout.Mva10ScrollableLayout;

public class Mva10LayoutBindingImpl extends Mva10LayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Filled in the static block below; it maps the ids of the animation frame, background image,
     * scrollable content and overlay frame to slots 7 to 10 of the bindings array.
     */
    private static final SparseIntArray viewIdMap;
    private long mDirtyFlags;
    private final ImageSwitcher mboundView1;

    public Mva10LayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includedLayouts, viewIdMap));
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is registered, by updateRegistration in setViewState, so any other id
        // is not an observable this binding tracks.
        if (localFieldId != 0) {
            return false;
        }
        return onViewStateChanged((Mva10LayoutModel)object, fieldId);
    }

    private Mva10LayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the super constructor's parameter order: slot 5 is closeButton, 4
        // backButton, 6 titleText, 0 contentFrame, 2 topBar and 3 bottomBar. The 1 is the count of
        // observed local fields, matching viewState's registration at index 0.
        super(bindingComponent, root, 1, (AppCompatImageView)bindings[5], (AppCompatImageView)bindings[4], (ResourceImageView)bindings[8], (TextView)bindings[6], (FrameLayout)bindings[0], (NestedScrollView)bindings[9], (View)bindings[2], (View)bindings[3], (FrameLayout)bindings[10], (ResourceImageView)bindings[7]);
        this.mDirtyFlags = -1L;
        this.closeButton.setTag(null);
        this.backButton.setTag(null);
        this.titleText.setTag(null);
        ImageSwitcher imageSwitcher = (ImageSwitcher)bindings[1];
        this.mboundView1 = imageSwitcher;
        imageSwitcher.setTag(null);
        this.contentFrame.setTag(null);
        this.topBar.setTag(null);
        this.bottomBar.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the initial flags with bit 1 and requests a rebind, so the views
        // are first filled from a null view state until setViewState is called.
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel variable belongs to this layout; false tells the caller the variable
        // was not consumed.
        if (BindingVariables.viewModel != variableId) {
            return false;
        }
        setViewState((Mva10LayoutModel)variable);
        return true;
    }

    @Override // com.lorvolix.mva10.foundation.databinding.Mva10LayoutBinding
    public void setViewState(Mva10LayoutModel viewState) {
        // Moves the change listener from the previous model to the new one as local field 0, so
        // later model notifications reach onFieldChange.
        updateRegistration(0, viewState);
        this.viewState = viewState;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    private boolean onViewStateChanged(Mva10LayoutModel modelSuggestedWidth, int fieldId) {
        // Only a notification for BindingVariables.allVariableId marks the binding dirty;
        // returning true makes ViewDataBinding schedule a rebind, while false leaves the views
        // untouched.
        if (fieldId != BindingVariables.allVariableId) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reads and clears in one locked step, so a change arriving during binding sets fresh
            // bits and causes another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Mva10LayoutModel modelSuggestedWidth = this.viewState;
        // Bit 0 is set when the view state changes, bit 1 by invalidateAll().
        long changedFlags = dirtyFlags & 3L;
        String viewStateTitle = null;
        Timing viewStateHeaderAnimation = null;
        int viewStateBottomBarColorRes = 0;
        int viewStateImageSource;
        int viewStateCloseButtonVisibility;
        int viewStateTitleVisibility;
        int viewStateTitleColor;
        int titleTextColor;
        int topBarColor;
        int bottomBarColor;
        if (changedFlags != 0) {
            int viewStateTitleColorRes;
            int viewStateTopBarColorRes;
            // A null model leaves every value at zero or null: the title is cleared, the header
            // animation is null and all visibilities are 0, which is View.VISIBLE.
            if (modelSuggestedWidth != null) {
                viewStateBottomBarColorRes = modelSuggestedWidth.getBottomBarColor();
                viewStateImageSource = modelSuggestedWidth.getImageSource();
                viewStateTitle = modelSuggestedWidth.getTitle();
                viewStateTitleColorRes = modelSuggestedWidth.getTitleColor();
                viewStateCloseButtonVisibility = modelSuggestedWidth.getCloseButtonVisibility();
                viewStateTitleVisibility = modelSuggestedWidth.getTitleVisibility();
                viewStateTitleColor = modelSuggestedWidth.getTitleColor();
                viewStateHeaderAnimation = modelSuggestedWidth.getHeaderAnimation();
                viewStateTopBarColorRes = modelSuggestedWidth.getTopBarColor();
            } else {
                viewStateHeaderAnimation = null;
                viewStateImageSource = 0;
                viewStateTopBarColorRes = 0;
                viewStateTitleColorRes = 0;
                viewStateCloseButtonVisibility = 0;
                viewStateTitleVisibility = 0;
                viewStateTitleColor = 0;
            }
            // Zero means no resource: each colour id goes through ContextCompat only when nonzero.
            // For example, getTopBarColor() returning 0 keeps topBarColor at 0, giving topBar a
            // ColorDrawable of 0, which is fully transparent.
            bottomBarColor = viewStateBottomBarColorRes != 0 ? ContextCompat.getColor(getRoot().getContext(), viewStateBottomBarColorRes) : 0;
            titleTextColor = viewStateTitleColorRes != 0 ? ContextCompat.getColor(getRoot().getContext(), viewStateTitleColorRes) : 0;
            topBarColor = viewStateTopBarColorRes != 0 ? ContextCompat.getColor(getRoot().getContext(), viewStateTopBarColorRes) : 0;
        } else {
            viewStateImageSource = 0;
            topBarColor = 0;
            titleTextColor = 0;
            viewStateCloseButtonVisibility = 0;
            viewStateTitleVisibility = 0;
            viewStateTitleColor = 0;
            bottomBarColor = 0;
            viewStateTitle = null;
        }
        if (changedFlags != 0) {
            this.closeButton.setVisibility(viewStateCloseButtonVisibility);
            // The tints use the raw getTitleColor() value, unlike titleTextColor, which is
            // resolved from a resource. When that value is 0 both tint calls are skipped and the
            // buttons keep their current tint.
            if (viewStateTitleColor != 0) Mva10ScrollableLayout.setTint(this.closeButton, viewStateTitleColor);
            this.backButton.setVisibility(viewStateTitleVisibility);
            if (viewStateTitleColor != 0) AnimationBindings.setAnimatedTint(this.backButton, viewStateTitleColor, viewStateHeaderAnimation);
            TextViewBindingAdapter.setText(this.titleText, viewStateTitle);
            this.titleText.setTextColor(titleTextColor);
            this.titleText.setVisibility(viewStateTitleVisibility);
            // Switches the ImageSwitcher to the model's image source, passing the header animation
            // timing, which is null for a null model.
            AnimationBindings.switchImageWithFade(this.mboundView1, viewStateImageSource, viewStateHeaderAnimation);
            ViewBindingAdapter.setBackground(this.topBar, Converters.convertColorToDrawable(topBarColor));
            this.topBar.setVisibility(viewStateTitleVisibility);
            ViewBindingAdapter.setBackground(this.bottomBar, Converters.convertColorToDrawable(bottomBarColor));
            this.bottomBar.setVisibility(viewStateTitleVisibility);
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(ViewIds.animation_frame, 7);
        sparseIntArray.put(ViewIds.background_image, 8);
        sparseIntArray.put(ViewIds.scrollable_content, 9);
        sparseIntArray.put(ViewIds.overlay_frame, 10);
    }
}
