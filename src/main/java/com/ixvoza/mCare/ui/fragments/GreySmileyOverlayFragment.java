package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.R;

/**
 * Operation end overlay that shows the grey smiley face icon.
 */
public class GreySmileyOverlayFragment extends OperationEndMenuFragment {

    /**
     * Uses the grey smiley icon for the overlay header.
     */
    @Override
    public int getHeaderIconResId() {
        return R.drawable.ic_smiley_face_grey;
    }
}
