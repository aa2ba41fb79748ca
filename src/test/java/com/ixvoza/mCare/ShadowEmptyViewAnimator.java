package com.ixvoza.mCare;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * The host's ViewAnimator divides by the child count in showNext; the platform's shows the first child instead when
 * the next index passes the end, so an empty flipper (a fragment whose view is not yet added) stays as it is.
 */
@Implements(ViewAnimator.class)
public class ShadowEmptyViewAnimator extends ShadowViewAnimator {

    @Implementation
    @Override
    protected void showNext() {
        int count = ((ViewAnimator) realView).getChildCount();
        setDisplayedChild(count == 0 ? 0 : (getDisplayedChild() + 1) % count);
    }
}
