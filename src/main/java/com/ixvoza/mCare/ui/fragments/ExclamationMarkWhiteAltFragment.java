package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.R;

/**
 * Fragment that shows a white circular icon with an exclamation mark on it
 */
public class ExclamationMarkWhiteAltFragment extends AbstractOperationEndFragment {

    /**
     * Overlay icon reuses the white drawable of ExclamationMarkWhiteFragment.
     */
    @Override
    public int getOverlayIcon() {
        return R.drawable.ic_exclamation_mark_circular_white;
    }
}
