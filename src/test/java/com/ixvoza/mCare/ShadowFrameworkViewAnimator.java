package com.ixvoza.mCare;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;

/**
 * The host's ViewAnimator is the framework's own: Robolectric's default shadow wraps showNext() around the
 * child count and so divides by zero while a flipper is still empty (as ActivityBase.attachFragment flips it
 * before the new fragment's view is added), where the framework goes back to the first child.
 */
@Implements(ViewAnimator.class)
public class ShadowFrameworkViewAnimator extends org.robolectric.shadows.ShadowViewGroup {
}
