/*
 * Fills the result overlay from a ResultOverlayViewModel: setModel stores the model, sets dirty
 * bit 1 and requests a rebind, and executeBindings reads visibilities, texts, an image resource
 * and a background resource from the model and applies them to the views. Title, message, footer
 * and caption go through BindingAdapters.setTextHtml, while the button labels use plain setText.
 * Four ClickCallback objects report source ids that handleClick forwards to the current model's
 * image or button handlers. mDirtyFlags is shared between setters and the binding pass and is
 * touched only under the instance lock.
 */
package com.lorvolix.mva10.foundation.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrania.foundation.utils.ResourceBindingAdapters;
import com.lorvolix.mva10.foundation.BindingAdapters;
import com.lorvolix.mva10.foundation.BindingVariables;
import com.lorvolix.mva10.foundation.generated.callback.ClickCallback;
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayViewModel;

public class ResultFullOverlayBindingImpl extends ResultFullOverlayBinding implements ClickCallback.ClickHandler
{
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView mboundView0;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback2;
    private long mDirtyFlags;
    
    static {
        sIncludes = null;
        // No id-only views: all ten views are found through their binding tags.
        sViewsWithIds = null;
    }
    
    public ResultFullOverlayBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // Ten slots: the root ScrollView in slot 0 and nine tagged children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, ResultFullOverlayBindingImpl.sIncludes, ResultFullOverlayBindingImpl.sViewsWithIds));
    }
    
    private ResultFullOverlayBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Slot order differs from argument order: slot 2 is imageLeft, 1 imageRight, 3
        // imageBottom, 8 the primary and 9 the secondary button, and 6, 4, 7 and 5 hold the title,
        // message, footer and caption texts.
        super(bindingComponent, root, 0, (AppCompatImageView)bindings[2], (AppCompatImageView)bindings[1], (AppCompatImageView)bindings[3], (AppCompatButton)bindings[8], (TextView)bindings[6], (TextView)bindings[4], (AppCompatButton)bindings[9], (TextView)bindings[7], (TextView)bindings[5]);
        // Replaced by 2 when invalidateAll runs at the end of the constructor.
        this.mDirtyFlags = -1L;
        this.imageLeft.setTag((Object)null);
        this.imageRight.setTag((Object)null);
        this.mboundView0 = (ScrollView)bindings[0];
        this.mboundView0.setTag((Object)null);
        this.imageBottom.setTag((Object)null);
        this.primaryButton.setTag((Object)null);
        this.titleText.setTag((Object)null);
        this.messageText.setTag((Object)null);
        this.secondaryButton.setTag((Object)null);
        this.footerText.setTag((Object)null);
        this.captionText.setTag((Object)null);
        this.setRootTag(root);
        // Source ids as wired in executeBindings: 1 right image, 2 left image, 3 primary button, 4
        // secondary button; the cases in handleClick must keep the same numbering.
        this.mCallback1 = new ClickCallback(this, 3);
        this.mCallback3 = new ClickCallback(this, 1);
        this.mCallback4 = new ClickCallback(this, 4);
        this.mCallback2 = new ClickCallback(this, 2);
        this.invalidateAll();
    }
    
    @Override
    public final void handleClick(final int sourceId, final View callbackArg0) {
        // Looks the model up at click time and drops the click when none is set.
        switch (sourceId) {
            case 1: {
                final ResultOverlayViewModel model = this.model;
                final boolean modelNull = model != null;
                if (modelNull) {
                    model.onImageRightClicked();
                    break;
                }
                break;
            }
            case 2: {
                final ResultOverlayViewModel model = this.model;
                final boolean modelNull = model != null;
                if (modelNull) {
                    model.onImageLeftClicked();
                    break;
                }
                break;
            }
            case 3: {
                final ResultOverlayViewModel model = this.model;
                final boolean modelNull = model != null;
                if (modelNull) {
                    model.onPrimaryButtonClicked();
                    break;
                }
                break;
            }
            case 4: {
                final ResultOverlayViewModel model = this.model;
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
            // Snapshot and clear under one lock, so bits set during the pass survive for the next
            // one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ResultOverlayViewModel model = this.model;
        // Flag 0x1: model changed, flag 0x2: full rebind after invalidateAll.
        final long modelDirtyFlags = 0x3L & dirtyFlags;
        // These defaults stand when the model is null: setModel(null) gives flags 1 and skips the
        // reads below, so it writes visibility 0 (View.VISIBLE) to the five controlled views, null
        // to every text and 0 to both resource adapters.
        int imageBottomIcon = 0;
        int backgroundRes = 0;
        int openSecondaryVisibility = 0;
        String primaryLabel = null;
        int imageRightVisibility = 0;
        int imageLeftVisibility = 0;
        String footerMessage = null;
        int footerVisibility = 0;
        int titleVisibility = 0;
        String openMessage = null;
        String openTitle = null;
        String closeSecondaryLabel = null;
        String footerMessageCaption = null;
        // Each getter is read once per pass, and only when bit 1 or bit 2 is set.
        if (modelDirtyFlags != 0x0L && model != null) {
            openSecondaryVisibility = model.getSecondaryButtonVisibility();
            openMessage = model.getMessage();
            footerMessageCaption = model.getCaption();
            footerMessage = model.getFooterMessage();
            imageBottomIcon = model.getImageRes();
            backgroundRes = model.getBackgroundRes();
            footerVisibility = model.getFooterVisibility();
            openTitle = model.getTitle();
            imageRightVisibility = model.getImageRightVisibility();
            closeSecondaryLabel = model.getSecondaryButtonText();
            titleVisibility = model.getTitleVisibility();
            primaryLabel = model.getPrimaryButtonText();
            imageLeftVisibility = model.getImageLeftVisibility();
        }
        // Listeners are attached on the full pass from invalidateAll (flags 2) and not again on
        // later setModel calls, which add only bit 1.
        if ((dirtyFlags & 0x2L) != 0x0L) {
            this.imageLeft.setOnClickListener(this.mCallback2);
            this.imageRight.setOnClickListener(this.mCallback3);
            this.primaryButton.setOnClickListener(this.mCallback1);
            this.secondaryButton.setOnClickListener(this.mCallback4);
        }
        // There is no per-property dirty tracking, so either bit rewrites every bound property and
        // any model change refreshes all views.
        if (modelDirtyFlags != 0x0L) {
            this.imageLeft.setVisibility(imageLeftVisibility);
            this.imageRight.setVisibility(imageRightVisibility);
            // The background is applied to the root ScrollView as a resource id through the
            // module's BindingAdapters.
            BindingAdapters.setSrcBackground(this.mboundView0, backgroundRes);
            ResourceBindingAdapters.setSrcResId(this.imageBottom, imageBottomIcon);
            TextViewBindingAdapter.setText(this.primaryButton, primaryLabel);
            this.titleText.setVisibility(titleVisibility);
            BindingAdapters.setTextHtml(this.titleText, openTitle);
            BindingAdapters.setTextHtml(this.messageText, openMessage);
            TextViewBindingAdapter.setText(this.secondaryButton, closeSecondaryLabel);
            this.secondaryButton.setVisibility(openSecondaryVisibility);
            this.footerText.setVisibility(footerVisibility);
            BindingAdapters.setTextHtml(this.footerText, footerMessage);
            BindingAdapters.setTextHtml(this.captionText, footerMessageCaption);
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
            // Bit 2 passes both the 0x2 listener check and the 0x3 model mask.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Returns false because no observable fields are registered with the base (local field
        // count 0).
        return false;
    }
    
    @Override
    public void setModel(@Nullable final ResultOverlayViewModel model) {
        // Assigned before the bit is set so the rebind reads the new model.
        this.model = model;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(BindingVariables.modelVariableId);
        super.requestRebind();
    }
    
    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Only modelVariableId is handled: other ids return false, and a value of the wrong type
        // throws ClassCastException at the cast.
        if (BindingVariables.modelVariableId == variableId) {
            this.setModel((ResultOverlayViewModel)variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
