package com.ixvoza.mCare.ui.fragments;

/**
 * Operation end overlay that reports a successful result.
 */
public class SuccessOperationEndFragment extends OperationEndBottomOverlayFragment {

    /**
     * Reports a Success status to the bottom overlay base.
     */
    public SuccessOperationEndFragment() {
    }

    @Override
    public OverlayStatus getStatus() {
        return OverlayStatus.Success;
    }
}
