/*
 * Fixes the overlay fragment type to AbstractOverlayFragment for subclasses, which inherit the
 * attach-into-flipper launch.
 */
package com.ixvoza.mCare.links.actions;

import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment;

public abstract class FragmentOverlayLinkAction extends OverlayFragmentLinkAction<AbstractOverlayFragment> {
    public FragmentOverlayLinkAction() {
        super(AbstractOverlayFragment.class);
    }
}
