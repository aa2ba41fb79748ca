/*
 * Returns the circular white exclamation-mark drawable as the icon resource for an
 * OperationEndLightboxFragment.
 */
package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.R;

public class ExclamationMarkWhiteFragment extends OperationEndLightboxFragment {

    @Override
    public int getIconResource() {
        return R.drawable.ic_exclamation_mark_circular_white;
    }
}
