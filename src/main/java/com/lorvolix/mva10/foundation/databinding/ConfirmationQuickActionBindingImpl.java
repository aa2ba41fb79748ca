/*
 * Drives the confirmation quick-action views from a ConfirmationQuickActionViewModel: setModel
 * stores the model, marks it dirty and requests a rebind, and executeBindings later copies the
 * model's ConfirmationQuickActionData into an icon, a title, a message and two buttons. Clicks go
 * through three ClickCallback objects whose source ids handleClick turns into onImageClicked,
 * onPrimaryButtonClicked or onSecondaryButtonClicked on the current model. mDirtyFlags is the
 * state shared between setters and the binding pass, and it is read and written under the instance
 * lock.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrania.foundation.utils.ResourceBindingAdapters;
import com.lorvolix.mva10.foundation.BindingVariables;
import com.lorvolix.mva10.foundation.ViewIds;
import com.lorvolix.mva10.foundation.generated.callback.ClickCallback;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionData;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionViewModel;

public class ConfirmationQuickActionBindingImpl extends ConfirmationQuickActionBinding implements ClickCallback.ClickHandler
{
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final AppCompatImageView mboundView1;
    @NonNull
    private final AppCompatImageView mboundView2;
    @NonNull
    private final AppCompatTextView mboundView3;
    @NonNull
    private final AppCompatTextView mboundView4;
    @NonNull
    private final AppCompatButton mboundView5;
    @NonNull
    private final AppCompatButton mboundView6;
    @Nullable
    private final View.OnClickListener mCallback11;
    @Nullable
    private final View.OnClickListener mCallback10;
    @Nullable
    private final View.OnClickListener mCallback12;
    private long mDirtyFlags;
    
    static {
        // quickActionRoot is found by view id rather than by binding tag and lands in slot 7,
        // after the seven tagged views in slots 0 to 6.
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(ViewIds.quickActionRoot, 7);
    }
    
    public ConfirmationQuickActionBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Eight slots: seven tagged views plus the id-mapped root layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, ConfirmationQuickActionBindingImpl.sIncludes, ConfirmationQuickActionBindingImpl.sViewsWithIds));
    }
    
    private ConfirmationQuickActionBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0, (FrameLayout)bindings[7]);
        // Replaced by 2 when invalidateAll runs at the end of the constructor.
        this.mDirtyFlags = -1L;
        (this.mboundView0 = (ConstraintLayout)bindings[0]).setTag((Object)null);
        (this.mboundView1 = (AppCompatImageView)bindings[1]).setTag((Object)null);
        (this.mboundView2 = (AppCompatImageView)bindings[2]).setTag((Object)null);
        (this.mboundView3 = (AppCompatTextView)bindings[3]).setTag((Object)null);
        (this.mboundView4 = (AppCompatTextView)bindings[4]).setTag((Object)null);
        (this.mboundView5 = (AppCompatButton)bindings[5]).setTag((Object)null);
        (this.mboundView6 = (AppCompatButton)bindings[6]).setTag((Object)null);
        this.setRootTag(root);
        // Source ids as wired in executeBindings: 1 for the image, 2 for the primary button, 3 for
        // the secondary button; the cases in handleClick must use the same numbering.
        this.mCallback11 = new ClickCallback(this, 3);
        this.mCallback10 = new ClickCallback(this, 1);
        this.mCallback12 = new ClickCallback(this, 2);
        this.invalidateAll();
    }
    
    @Override
    public final void handleClick(final int sourceId, final View callbackArg0) {
        // Reads the model at click time, so whichever model is current receives the click, and
        // with no model the click is ignored.
        switch (sourceId) {
            case 1: {
                final ConfirmationQuickActionViewModel model = this.model;
                final boolean modelNull = model != null;
                if (modelNull) {
                    model.onImageClicked();
                    break;
                }
                break;
            }
            case 2: {
                final ConfirmationQuickActionViewModel model = this.model;
                final boolean modelNull = model != null;
                if (modelNull) {
                    model.onPrimaryButtonClicked();
                    break;
                }
                break;
            }
            case 3: {
                final ConfirmationQuickActionViewModel model = this.model;
                final boolean modelNull = model != null;
                if (modelNull) {
                    model.onSecondaryButtonClicked();
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes and clears the flags in one locked step, so a setModel arriving during this
            // pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ConfirmationQuickActionViewModel model = this.model;
        // Flag 0x1: model changed, flag 0x2: full rebind after invalidateAll.
        final long modelDirtyFlags = dirtyFlags & 0x3L;
        // Defaults for a null model or null data: all texts become null, and because the icon
        // stays null and secondaryLabelVisible stays false, the icon and the secondary button both
        // end up with visibility 8.
        int viewModelEndIconVisibility = 0;
        Integer viewModelEndIcon = null;
        String viewModelTitle = null;
        String viewModelMessage = null;
        String viewModelPrimaryLabel = null;
        String viewModelSecondaryLabel = null;
        int viewModelSecondaryLabelVisibility = 0;
        if (modelDirtyFlags != 0x0L) {
            ConfirmationQuickActionData data = null;
            if (model != null) {
                data = model.getData();
            }
            boolean secondaryLabelVisible = false;
            if (data != null) {
                viewModelMessage = data.getMessage();
                viewModelEndIcon = data.getIcon();
                viewModelPrimaryLabel = data.getPrimaryButtonText();
                secondaryLabelVisible = data.isSecondaryButtonVisible();
                viewModelSecondaryLabel = data.getSecondaryButtonText();
                viewModelTitle = data.getTitle();
            }
            dirtyFlags |= secondaryLabelVisible ? 0x8L : 0x4L;
            final boolean iconNull = viewModelEndIcon == null;
            // 0 and 8 are View.VISIBLE and View.GONE; isSecondaryButtonVisible false, for example,
            // gives 8 and hides the secondary button.
            viewModelSecondaryLabelVisibility = secondaryLabelVisible ? 0 : 8;
            dirtyFlags |= iconNull ? 0x20L : 0x10L;
            // Only a null icon hides the image; a non-null resource keeps the default 0 and shows
            // it.
            if (iconNull) {
                viewModelEndIconVisibility = 8;
            }
        }
        // Listeners are attached only on a full rebind: invalidateAll leaves flags 2, so 2 & 2 is
        // non-zero, while setModel adds only bit 1 and leaves the callbacks already attached.
        if ((dirtyFlags & 0x2L) != 0x0L) {
            this.mboundView1.setOnClickListener(this.mCallback10);
            this.mboundView5.setOnClickListener(this.mCallback12);
            this.mboundView6.setOnClickListener(this.mCallback11);
        }
        // Either bit refreshes every view; flags 1 from setModel give 1 & 3 = 1, so texts and
        // visibilities are rewritten from the new data.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            this.mboundView2.setVisibility(viewModelEndIconVisibility);
            // Passes the Integer as read, which is null when there is no data or no icon.
            ResourceBindingAdapters.setSrcResId(this.mboundView2, viewModelEndIcon);
            TextViewBindingAdapter.setText(this.mboundView3, viewModelTitle);
            TextViewBindingAdapter.setText(this.mboundView4, viewModelMessage);
            TextViewBindingAdapter.setText(this.mboundView5, viewModelPrimaryLabel);
            TextViewBindingAdapter.setText(this.mboundView6, viewModelSecondaryLabel);
            this.mboundView6.setVisibility(viewModelSecondaryLabelVisibility);
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone still satisfies the 0x3 mask, so a full pass both reads the model and
            // attaches the listeners.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // No observable fields are registered, since the local field count passed to the base is
        // 0.
        return false;
    }
    
    @Override
    public void setModel(@Nullable final ConfirmationQuickActionViewModel model) {
        // The field is written before the dirty bit so the pass triggered below reads the new
        // model.
        this.model = model;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        // Announces the change under modelVariableId before scheduling the rebind.
        this.notifyPropertyChanged(BindingVariables.modelVariableId);
        super.requestRebind();
    }
    
    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Only modelVariableId is accepted: a value of another type fails the cast with
        // ClassCastException, and any other id returns false without touching the model.
        if (BindingVariables.modelVariableId == variableId) {
            this.setModel((ConfirmationQuickActionViewModel)variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
