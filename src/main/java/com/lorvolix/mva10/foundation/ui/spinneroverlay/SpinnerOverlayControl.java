package com.lorvolix.mva10.foundation.ui.spinneroverlay;

/**
 * Implemented by a host that can show and hide a modal spinner overlay.
 */
public interface SpinnerOverlayControl {

  /**
   * Shows the spinner overlay.
   */
  void show();

  /**
   * Dismisses the spinner overlay.
   */
  void hide();
}
