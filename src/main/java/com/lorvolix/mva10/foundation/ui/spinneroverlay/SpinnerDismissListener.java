package com.lorvolix.mva10.foundation.ui.spinneroverlay;

/**
 * Listener that gets notified when a spinner overlay is dismissed.
 */
public interface SpinnerDismissListener {

  /**
   * Invoked when the spinner overlay is dismissed.
   */
  void onOverlayDismiss();
}
