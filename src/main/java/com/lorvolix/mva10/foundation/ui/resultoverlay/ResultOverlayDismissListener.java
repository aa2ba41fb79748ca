package com.lorvolix.mva10.foundation.ui.resultoverlay;

/**
 * Listener that gets notified when a result overlay is dismissed.
 */
public interface ResultOverlayDismissListener {

  /**
   * Invoked when the result overlay is dismissed.
   */
  void onOverlayDismiss();
}
