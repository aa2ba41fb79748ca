/*
 * Operation-end screen whose overlay icon is a white smiley-face drawable.
 */
package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.R;

public class SmileyFaceFragment extends AbstractOperationEndFragment
{
    @Override public int getOverlayIcon()
    {
        return R.drawable.ic_smiley_face_white;
    }
}
