package com.lorvolix.mva10.foundation.ui.resultoverlay;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Represents the actions that can be taken by the user when interacting with a result overlay.
 */
public interface ButtonClickListener {

  /**
   * Callback invoked when the user taps a button in a result overlay.
   */
  void onButtonClick(@NonNull DialogFragment resultOverlayFragment);
}
