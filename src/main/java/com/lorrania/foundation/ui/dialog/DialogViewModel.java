/*
 * Feeds a dialog binding: the getters read the title, subtitle, button text and resource ids from
 * OverlayContent on every call, so each rebind sees the current values. triggerPrimary and
 * triggerSecondary post a new SingleEvent holding true to separate MutableLiveData, so each press
 * is a distinct value. Only getIconResId has logic, a fallback picked by overlay type.
 */
package com.lorrania.foundation.ui.dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lorrania.foundation.DrawableIds;
import com.lorrania.foundation.vo.SingleEvent;

import kotlin.NoWhenBranchMatchedException;

public final class DialogViewModel {
    @NonNull
    private MutableLiveData<SingleEvent<Boolean>> primaryTrigger = new MutableLiveData<>();
    @NonNull
    private MutableLiveData<SingleEvent<Boolean>> secondaryTrigger = new MutableLiveData<>();
    @NonNull
    private OverlayContent content;
    @NonNull
    private DialogOverlayType overlayType;

    public DialogViewModel(@NonNull OverlayContent content, @NonNull DialogOverlayType overlayType) {
        this.content = content;
        this.overlayType = overlayType;
    }

    public final void triggerPrimary() {
        // setValue must run on the main thread; DialogDataBinding calls this from an icon click.
        primaryTrigger.setValue(new SingleEvent<>(true));
    }

    public final String getTitle() {
        return content.getPrimaryText();
    }

    public final int getBackgroundResId() {
        return content.getImageIconResource();
    }

    /** If image is passed, use it as default; otherwise provide default image based on type. */
    public final int getIconResId() {
        // A non-null content image is unboxed and returned; only null falls back by type.
        Integer imageResource = content.getBackgroundImageResource();
        int resId;
        if (imageResource != null) {
            resId = imageResource;
        } else {
            switch (overlayType) {
                case FULL_OVERLAY:
                    resId = DrawableIds.fullOverlayDefault;
                    break;
                case UPGRADE_OVERLAY:
                    resId = DrawableIds.upgradeOverlayDefault;
                    break;
                case BIRTHDAY_OVERLAY:
                    // BIRTHDAY_OVERLAY has no default image, so 0 goes to the binding.
                    resId = 0;
                    break;
                default:
                    // Unreachable with the three current constants, each handled above.
                    throw new NoWhenBranchMatchedException();
            }
        }

        return resId;
    }

    public final String getSubtitle() {
        return content.getSecondaryText();
    }

    public final String getButtonText() {
        return content.getButtonText();
    }

    public final void triggerSecondary() {
        secondaryTrigger.setValue(new SingleEvent<>(true));
    }
}
