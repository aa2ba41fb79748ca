/*
 * Shows one carousel item: an image, a caption, a description and a link text whose container is
 * hidden when the text is empty. setCarouselItem stores the item in the field inherited from
 * SpecialCarouselItemBinding, sets dirty bit 0x1 and requests a rebind; invalidateAll sets bit 0x2
 * instead. executeBindings takes and clears the flags under the object's lock, reads the item's
 * four strings and sanitizes the three text ones with StringUtils. It derives each text view's
 * visibility from whether its sanitized text is empty, then writes all results to the views.
 */
package com.ixvoza.mCare.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ixvoza.mCare.model.CarouselItem;
import com.ixvoza.mCare.ui.bindingadapters.ViewBindingAdapters;
import com.ixvoza.mCare.utils.StringUtils;

public class CarouselItemBinding extends SpecialCarouselItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // With no id map, every view is located by mapBindings through its binding tag.
        sViewsWithIds = null;
    }

    @NonNull
    private final CardView rootCard;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareImageView image;
    @NonNull
    private final FrameLayout imageContainer;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView caption;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView description;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareLinearLayout linkContainer;
    @NonNull
    private final com.ixvoza.mCare.ui.base.MCareTextView linkText;
    // dirty flag
    private long dirtyFlags = -1L;

    public CarouselItemBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array: slot 0 for the root card and slots 1 to 6 for the
        // six bound views below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CarouselItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because no observable fields are watched, which is why
        // onFieldChange never reports a change.
        super(bindingComponent, root, 0);
        this.rootCard = (CardView) bindings[0];
        this.rootCard.setTag(null);
        this.image = (com.ixvoza.mCare.ui.base.MCareImageView) bindings[1];
        this.image.setTag(null);
        this.imageContainer = (FrameLayout) bindings[2];
        this.imageContainer.setTag(null);
        this.caption = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[3];
        this.caption.setTag(null);
        this.description = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[4];
        this.description.setTag(null);
        this.linkContainer = (com.ixvoza.mCare.ui.base.MCareLinearLayout) bindings[5];
        this.linkContainer.setTag(null);
        this.linkText = (com.ixvoza.mCare.ui.base.MCareTextView) bindings[6];
        this.linkText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed inside the lock, so a setCarouselItem call made while
        // the views are being updated sets a fresh bit and schedules another pass instead of being
        // cleared by this one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CarouselItem carouselItem = this.carouselItem;
        String carouselItemGetImage = null;
        String stringUtilsCarouselItemGetCaption = null;
        String stringUtilsCarouselItemGetDescription = null;
        String stringUtilsCarouselItemGetLinkText = null;
        int captionVisibility = 0;
        int descriptionVisibility = 0;
        int linkVisibility = 0;

        // Either bit 0x1 (item replaced) or bit 0x2 (full invalidate) recomputes every value; a
        // null item leaves all four raw strings null, and the three text ones are still passed to
        // sanitize.
        if ((dirtyFlags & 3) != 0) {
            String carouselItemGetLinkText = null;
            String carouselItemGetCaption = null;
            String carouselItemGetDescription = null;
            if (carouselItem != null) {
                carouselItemGetLinkText = carouselItem.getLinkText();
                carouselItemGetImage = carouselItem.getImage();
                carouselItemGetCaption = carouselItem.getCaption();
                carouselItemGetDescription = carouselItem.getDescription();
            }

            stringUtilsCarouselItemGetLinkText = StringUtils.sanitize(carouselItemGetLinkText);
            stringUtilsCarouselItemGetCaption = StringUtils.sanitize(carouselItemGetCaption);
            stringUtilsCarouselItemGetDescription = StringUtils.sanitize(carouselItemGetDescription);
            // TextUtils.isEmpty is true for both null and "", so a sanitized caption of "" gives
            // hasCaption false and captionVisibility GONE, while "Offer" gives VISIBLE.
            boolean hasLinkText = !TextUtils.isEmpty(stringUtilsCarouselItemGetLinkText);
            boolean hasCaption = !TextUtils.isEmpty(stringUtilsCarouselItemGetCaption);
            boolean hasDescription = !TextUtils.isEmpty(stringUtilsCarouselItemGetDescription);
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= hasLinkText ? 32L : 16L;
            }
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= hasCaption ? 8L : 4L;
            }
            if ((dirtyFlags & 3) != 0) {
                dirtyFlags |= hasDescription ? 128L : 64L;
            }
            linkVisibility = hasLinkText ? View.VISIBLE : View.GONE;
            captionVisibility = hasCaption ? View.VISIBLE : View.GONE;
            descriptionVisibility = hasDescription ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 3) != 0) {
            // The image string is passed as read, without sanitizing, and is null when there is no
            // item.
            ViewBindingAdapters.bindCarouselIcon(this.image, carouselItemGetImage);
            // The caption is GONE whenever its display text is empty. The image container keeps
            // its own visibility.
            this.caption.setVisibility(captionVisibility);
            TextViewBindingAdapter.setText(this.caption, stringUtilsCarouselItemGetCaption);
            TextViewBindingAdapter.setText(this.description, stringUtilsCarouselItemGetDescription);
            this.description.setVisibility(descriptionVisibility);
            // The link visibility is applied to the container rather than the text view, so the
            // whole link row disappears when the link text is empty.
            this.linkContainer.setVisibility(linkVisibility);
            TextViewBindingAdapter.setText(this.linkText, stringUtilsCarouselItemGetLinkText);
        }
    }

    @Override
    public void setCarouselItem(@Nullable com.ixvoza.mCare.model.CarouselItem CarouselItem) {
        this.carouselItem = CarouselItem;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // 8 is the id of the carouselItem property, the same value setVariable checks; observers
        // are notified before the rebind is requested.
        notifyPropertyChanged(8);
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
            // This replaces the flags rather than OR-ing into them, leaving only bit 0x2 set;
            // executeBindings treats that bit the same as a changed item.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 8 is the binding variable id of the carousel item
        if (8 == variableId) {
            // A value of another type passed under id 8 makes this cast throw ClassCastException;
            // null is accepted and binds an empty item.
            setCarouselItem((com.ixvoza.mCare.model.CarouselItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

}
