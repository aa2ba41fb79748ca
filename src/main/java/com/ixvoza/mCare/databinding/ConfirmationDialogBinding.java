/*
 * Binds a confirmation dialog layout to a ConfirmationDialogViewModel. It copies text, typefaces,
 * gravities, visibilities, an image resource and content descriptions from the model into the
 * views, and forwards clicks back to the model. setModel stores the model, sets dirty bit 0x1 and
 * requests a rebind; invalidateAll sets bit 0x2, which additionally attaches the three click
 * listeners. Each listener is a ClickListenerWrapper carrying an id that handleClick switches on.
 * handleClick reads the current model at click time, so replacing the model redirects later clicks
 * without reattaching any listener.
 */
package com.ixvoza.mCare.databinding;

import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorrania.foundation.utils.ResourceBindingAdapters;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.generated.callback.ClickListenerWrapper;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogViewModel;

public class ConfirmationDialogBinding extends ConfirmationBottomSheetDialogFragmentBinding implements ClickListenerWrapper.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These three views carry no bound expressions and are looked up by id; they take slots 8
        // to 10, after the root (0) and the seven bound views (1 to 7), which gives the array size
        // of 11.
        sViewsWithIds.put(R.id.confirmation_dialog_bell_container, 8);
        sViewsWithIds.put(R.id.confirmation_dialog_bell, 9);
        sViewsWithIds.put(R.id.confirmation_dialog_background, 10);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final View.OnClickListener firstClickListener;
    @Nullable
    private final View.OnClickListener thirdClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;
    // dirty flag
    private long dirtyFlags = -1L;

    public ConfirmationDialogBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ConfirmationDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[10], (View) bindings[9], (FrameLayout) bindings[8], (MCareImageView) bindings[2], (MCareTextView) bindings[5], (MCareImageView) bindings[3], (MCareButton) bindings[6], (MCareButton) bindings[7], (MCareTextView) bindings[4], (MCareTextView) bindings[1]);
        // Clears the tags that mapBindings used to locate the bound views and, a few lines below,
        // the root layout.
        this.iconImage.setTag(null);
        this.titleText.setTag(null);
        this.closeImage.setTag(null);
        this.positiveButton.setTag(null);
        this.negativeButton.setTag(null);
        this.messageText.setTag(null);
        this.subtitleText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        firstClickListener = new ClickListenerWrapper(this, 1);
        thirdClickListener = new ClickListenerWrapper(this, 3);
        secondClickListener = new ClickListenerWrapper(this, 2);
        invalidateAll();
    }

    @Override
    public final void handleClick(int sourceId, View callbackArg_0) {
        // Each case re-reads the model field, so a click that arrives while the model is null does
        // nothing.
        boolean model_any = false;
        switch (sourceId) {
            case 1: {
                ConfirmationDialogViewModel model = this.model;
                model_any = model != null;
                if (model_any) {
                    // Id 1 comes from iconImage, which the model drives as its close button; that
                    // click emits the tertiary event.
                    model.emitTertiaryEvent();
                }
                break;
            }
            case 2: {
                ConfirmationDialogViewModel model = this.model;
                model_any = model != null;
                if (model_any) {
                    // Id 2 is the positive button and emits the model's primary event; id 3 below
                    // is the negative button and emits the secondary event.
                    model.emitPrimaryEvent();
                }
                break;
            }
            case 3: {
                ConfirmationDialogViewModel model = this.model;
                model_any = model != null;
                if (model_any) {
                    model.emitSecondaryEvent();
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ConfirmationDialogViewModel model = this.model;
        int modelGetIconVisibility = 0;
        int modelGetTitleGravity = 0;
        CharSequence modelGetTitleText = null;
        Typeface modelGetTitleTypeface = null;
        int modelGetTitleVisibility = 0;
        String modelGetTitleContentDescription = null;
        int modelGetCloseImageVisibility = 0;
        Integer modelGetCloseImageResource = null;
        CharSequence modelGetPositiveButtonText = null;
        int modelGetPositiveButtonVisibility = 0;
        String modelGetPositiveButtonContentDescription = null;
        CharSequence modelGetNegativeButtonText = null;
        int modelGetNegativeButtonVisibility = 0;
        String modelGetNegativeButtonContentDescription = null;
        int modelGetMessageGravity = 0;
        CharSequence modelGetMessageText = null;
        Typeface modelGetMessageTypeface = null;
        int modelGetMessageVisibility = 0;
        String modelGetMessageContentDescription = null;
        CharSequence modelGetSubtitleText = null;
        String modelGetSubtitleContentDescription = null;

        // With a null model every value keeps its default: 0 for visibilities (View.VISIBLE) and
        // gravities, and null for texts, typefaces, the image resource and descriptions, so the
        // views are shown empty.
        if ((dirtyFlags & 3) != 0 && model != null) {
            // The view model's groups sit crosswise to the view names: titleText shows its subtitle,
            // subtitleText its title, iconImage is its close button and closeImage its image.
            modelGetSubtitleContentDescription = model.getTitleTag();
            modelGetSubtitleText = model.getTitleText();
            modelGetNegativeButtonVisibility = model.getSecondaryButtonVisibility();
            modelGetPositiveButtonContentDescription = model.getPrimaryButtonTag();
            modelGetNegativeButtonContentDescription = model.getSecondaryButtonTag();
            modelGetCloseImageVisibility = model.getImageVisibility();
            modelGetMessageVisibility = model.getDescriptionVisibility();
            modelGetCloseImageResource = model.getImageView();
            modelGetMessageGravity = model.getDescriptionGravity();
            modelGetTitleGravity = model.getSubTitleGravity();
            modelGetTitleText = model.getSubTitleText();
            modelGetMessageContentDescription = model.getDescriptionTag();
            modelGetNegativeButtonText = model.getSecondaryButtonText();
            modelGetIconVisibility = model.getCloseButtonVisibility();
            modelGetPositiveButtonVisibility = model.getPrimaryButtonVisibility();
            modelGetMessageText = model.getDescriptionText();
            modelGetPositiveButtonText = model.getPrimaryButtonText();
            modelGetTitleTypeface = model.getSubTitleTypeface();
            modelGetTitleContentDescription = model.getSubTitleTag();
            modelGetMessageTypeface = model.getDescriptionTypeface();
            modelGetTitleVisibility = model.getSubTitleVisibility();
        }
        // Only a full invalidate (bit 0x2) attaches the listeners; because invalidateAll runs in
        // the constructor they are set on the first pass, and setModel alone never touches them.
        if ((dirtyFlags & 2) != 0) {
            this.iconImage.setOnClickListener(firstClickListener);
            this.positiveButton.setOnClickListener(secondClickListener);
            this.negativeButton.setOnClickListener(thirdClickListener);
        }
        if ((dirtyFlags & 3) != 0) {
            this.iconImage.setVisibility(modelGetIconVisibility);
            this.titleText.setGravity(modelGetTitleGravity);
            TextViewBindingAdapter.setText(this.titleText, modelGetTitleText);
            this.titleText.setTypeface(modelGetTitleTypeface);
            this.titleText.setVisibility(modelGetTitleVisibility);
            this.closeImage.setVisibility(modelGetCloseImageVisibility);
            // The image resource is a boxed Integer and is passed as null when there is no model.
            ResourceBindingAdapters.setSrcResId(this.closeImage, modelGetCloseImageResource);
            TextViewBindingAdapter.setText(this.positiveButton, modelGetPositiveButtonText);
            this.positiveButton.setVisibility(modelGetPositiveButtonVisibility);
            TextViewBindingAdapter.setText(this.negativeButton, modelGetNegativeButtonText);
            this.negativeButton.setVisibility(modelGetNegativeButtonVisibility);
            this.messageText.setGravity(modelGetMessageGravity);
            TextViewBindingAdapter.setText(this.messageText, modelGetMessageText);
            this.messageText.setTypeface(modelGetMessageTypeface);
            this.messageText.setVisibility(modelGetMessageVisibility);
            TextViewBindingAdapter.setText(this.subtitleText, modelGetSubtitleText);
            // View.setContentDescription exists from API level 4, so the descriptions are written
            // only when the build SDK is at least that.
            if (getBuildSdkInt() >= 4) {
                this.titleText.setContentDescription(modelGetTitleContentDescription);
                this.positiveButton.setContentDescription(modelGetPositiveButtonContentDescription);
                this.negativeButton.setContentDescription(modelGetNegativeButtonContentDescription);
                this.messageText.setContentDescription(modelGetMessageContentDescription);
                this.subtitleText.setContentDescription(modelGetSubtitleContentDescription);
            }
        }
    }

    @Override
    public void setModel(@Nullable com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogViewModel Model) {
        this.model = Model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // 22 is the model property id, the same value setVariable checks.
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This overwrites the flags with bit 0x2 only; executeBindings then both attaches the
            // listeners and refreshes every value.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 22 is the binding variable id of the model
        if (22 == variableId) {
            setModel((com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}
