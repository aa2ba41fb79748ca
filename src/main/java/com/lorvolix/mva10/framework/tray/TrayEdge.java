package com.lorvolix.mva10.framework.tray;

/**
 * Edge of the tray.
 */
public enum TrayEdge {
  /**
   * A TrayEdge reference is one of these two values, or null.
   */
  START_OF_TRAY,
  END_OF_TRAY
}
