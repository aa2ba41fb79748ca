/*
 * Receives the bottom sheet fragment on which an action occurred.
 */
package com.ixvoza.mCare.ui.custom;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public interface BottomSheetCallback {
    void onSheetAction(BottomSheetDialogFragment fragment);
}
