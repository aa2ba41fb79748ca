package com.ixvoza.mCare;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's ViewAnimator as the device has it: showNext on a flipper with no child yet shows nothing (Robolectric's
 * own shadow divides by the child count), as when ActivityBase flips to a fragment whose view is not added yet.
 */
@Implements(ViewAnimator.class)
public class ShadowEmptyViewAnimator extends ShadowViewAnimator {

    @RealObject
    private ViewAnimator animator;

    @Implementation
    @Override
    protected void showNext() {
        if (animator.getChildCount() > 0) {
            super.showNext();
        }
    }
}
