package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.R;

/**
 * Fragment that represent a grey icon with an exclamation mark inside
 */
public class ExclamationMarkGreyFragment extends OperationEndMenuFragment {

    /**
     * Header icon for this end screen is the grey circular variant.
     */
    @Override
    public int getHeaderIconResId() {
        return R.drawable.ic_exclamation_mark_circular_grey;
    }
}
