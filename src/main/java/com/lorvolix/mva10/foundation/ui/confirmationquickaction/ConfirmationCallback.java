package com.lorvolix.mva10.foundation.ui.confirmationquickaction;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Callback used by a confirmation quick action to handle a user action.
 */
public interface ConfirmationCallback {

  /**
   * Callback invoked when a user takes an action in a confirmation quick action.
   */
  void onConfirmation(@NonNull BottomSheetDialogFragment dialogFragment);
}
