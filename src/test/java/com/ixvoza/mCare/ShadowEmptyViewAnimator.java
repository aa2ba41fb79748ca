package com.ixvoza.mCare;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's ViewAnimator as the device has it: the framework's own code runs. Robolectric's own shadow keeps a
 * displayed index of its own, which divides by the child count on showNext (a flipper with no child yet) and misses
 * the children removed (a flipper whose shown fragment leaves turns past the screen added after it).
 */
@Implements(ViewAnimator.class)
public class ShadowEmptyViewAnimator extends ShadowViewGroup {
}
