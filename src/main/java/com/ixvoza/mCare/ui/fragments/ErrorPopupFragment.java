package com.ixvoza.mCare.ui.fragments;

/**
 * <p/>
 *
 * Title: Error popup fragment
 */
public class ErrorPopupFragment extends OperationEndBottomOverlayFragment {

    /**
     * Marks this overlay as the error variant.
     */
    @Override
    public OverlayStatus getStatus() { return OverlayStatus.Error; }
}
