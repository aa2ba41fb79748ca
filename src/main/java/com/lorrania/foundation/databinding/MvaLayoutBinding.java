/*
 * Binds a Mva10LayoutModel to a toolbar-style layout: title texts, tints, background image
 * switching, divider colours and the visibility of several view groups. setViewModel and
 * whole-model change notifications set dirty bits under the binding's lock and request a rebind.
 * executeBindings then reads each value from the model once, turns colour resource ids into colour
 * ints and writes them to the views. The views are fields of LayoutViewBinding, filled from the
 * array that mapBindings builds.
 */
package com.lorrania.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.lorrania.foundation.BR2;
import com.lorrania.foundation.Ids;
import com.lorrania.foundation.ui.mva10layout.AnimationBindings;
import com.lorrania.foundation.ui.mva10layout.MVA10Layout;
import com.lorrania.foundation.ui.mva10layout.Mva10LayoutModel;
import com.lorrania.foundation.ui.mva10layout.ResourceImageView;
import com.lorrania.foundation.ui.mva10layout.Timing;

public class MvaLayoutBinding extends LayoutViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        includedLayouts = null;
        // These three views are found by id rather than by binding tag and land at slots 11, 12
        // and 13 of the 14-slot array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(Ids.backgroundImage, 11);
        sViewsWithIds.put(Ids.overlayImage, 12);
        sViewsWithIds.put(Ids.contentContainer, 13);
    }

    /**
     * The only view this class keeps itself; the other views are fields of LayoutViewBinding.
     */
    @NonNull
    private final ImageSwitcher switcher;
    /**
     * Bit 1 means the model was set or changed, and bit 2 means a full invalidation; the
     * constructor's invalidateAll replaces the initial -1 with 2.
     */
    private long dirtyFlags = -1L;

    public MvaLayoutBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 14, includedLayouts, sViewsWithIds));
    }

    /**
     * Only whole-object changes (BR2._all) set bit 1; single-property notifications return false.
     */
    private boolean onChangeViewModel(Mva10LayoutModel item, int i2) {
        if (i2 != BR2._all) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags in one locked step keeps a change that arrives during this
        // pass for the next rebind.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        Mva10LayoutModel model = this.mViewModel;
        int spaceVisibility = 0;
        int dividerColorRes = 0;
        String titleLabel = null;
        int titleColorRes = 0;
        int tintColor = 0;
        int innerScreenPadding = 0;
        int toolbarVisibility = 0;
        int toolbarBackgroundRes = 0;
        int actionIconVisibility = 0;
        int menuIconColorRes = 0;
        Timing listener = null;
        // Mask 3 covers both bits, so setViewModel (1) and invalidateAll (2) lead to the same full
        // rebind; there is no listener-only section.
        if ((dirtyFlags & 3L) != 0L) {
            if (model != null) {
                dividerColorRes = model.getSubtitleColor();
                spaceVisibility = model.getDimmedToolbarVisibility();
                toolbarBackgroundRes = model.getBackgroundRes();
                actionIconVisibility = model.getOnboardingVisibility();
                titleLabel = model.getTitle();
                tintColor = model.getTintColor();
                innerScreenPadding = model.getInnerScreenPadding();
                toolbarVisibility = model.getToolbarVisibility();
                // This reads the same getTintColor value as tintColor but is not converted below,
                // so it reaches applyTint and setAnimatedTint as a raw resource id.
                menuIconColorRes = model.getTintColor();
                listener = model.getListenerValue();
                titleColorRes = model.getTitleColor();
            }

            // From here on dividerColorRes, tintColor and titleColorRes hold colour ints resolved
            // against the root view's context, whatever their names say.
            dividerColorRes = ContextCompat.getColor(getRoot().getContext(), dividerColorRes);
            tintColor = ContextCompat.getColor(getRoot().getContext(), tintColor);

            titleColorRes = ContextCompat.getColor(getRoot().getContext(), titleColorRes);
        }

        if ((dirtyFlags & 3L) != 0L) {
            // One visibility value fans out to several views: toolbarVisibility drives endIcon,
            // title, bottomSpacer and separator, and actionIconVisibility drives space, actionIcon
            // and textView.
            this.startIcon.setVisibility(innerScreenPadding);
            MVA10Layout.applyTint(this.startIcon, menuIconColorRes);
            this.endIcon.setVisibility(toolbarVisibility);
            AnimationBindings.setAnimatedTint(this.endIcon, menuIconColorRes, listener);
            TextViewBindingAdapter.setText(this.title, titleLabel);
            this.title.setTextColor(tintColor);
            this.title.setVisibility(toolbarVisibility);
            // The same Timing value goes to both the tint animation and the background image fade.
            AnimationBindings.switchImageWithFade(this.switcher, toolbarBackgroundRes, listener);
            // Each colour int is wrapped in a drawable so it can be set as a view background.
            ViewBindingAdapter.setBackground(this.bottomSpacer, Converters.convertColorToDrawable(titleColorRes));
            this.bottomSpacer.setVisibility(toolbarVisibility);
            ViewBindingAdapter.setBackground(this.separator, Converters.convertColorToDrawable(dividerColorRes));
            this.separator.setVisibility(toolbarVisibility);
            this.topSpacer.setVisibility(spaceVisibility);
            this.space.setVisibility(actionIconVisibility);
            this.actionIcon.setVisibility(actionIconVisibility);
            // titleLabel is written to both title and textView.
            TextViewBindingAdapter.setText(this.textView, titleLabel);
            this.textView.setVisibility(actionIconVisibility);
        }
    }

    @Override
    public void setViewModel(@Nullable Mva10LayoutModel item) {
        // Moves observable slot 0 from the old model to the new one, so only the current model's
        // changes reach onChangeViewModel; a null item clears it.
        updateRegistration(0, item);
        this.mViewModel = item;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR2.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting 2 alone triggers the full rebind, because mask 3 includes it.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observable slot, matching the field count 1 passed to the superclass.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeViewModel((Mva10LayoutModel) object, fieldId);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        boolean variableSet = true;
        // Only BR2.viewModel is applied; any other id returns false.
        if (BR2.viewModel == variableId) {
            setViewModel((Mva10LayoutModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private MvaLayoutBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slot 0 is the root row and slot 1 the image switcher. The 14 in mapBindings counts slots
        // 0 to 13, and the 1 here is the observable slot count.
        super(component, view, 1, (ResourceImageView) bindings[11], (AppCompatImageView) bindings[9], (AppCompatImageView) bindings[8], (ResourceImageView) bindings[12], (TextView) bindings[10], (ConstraintLayout) bindings[0], (View) bindings[6], (View) bindings[7], (View) bindings[4], (FrameLayout) bindings[13], (Space) bindings[5], (AppCompatImageView) bindings[2], (TextView) bindings[3]);
        // Clears the binding tags of the views in slots 0 to 10; the three views found by id at 11
        // to 13 carry none.
        this.startIcon.setTag(null);
        this.endIcon.setTag(null);
        this.title.setTag(null);
        this.switcher = (ImageSwitcher) bindings[1];
        this.switcher.setTag(null);
        this.row.setTag(null);
        this.bottomSpacer.setTag(null);
        this.separator.setTag(null);
        this.topSpacer.setTag(null);
        this.space.setTag(null);
        this.actionIcon.setTag(null);
        this.textView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
}
