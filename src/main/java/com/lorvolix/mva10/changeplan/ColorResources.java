/*
 * Holds the color resource id that item bindings resolve and pass as the icon tint.
 */
package com.lorvolix.mva10.changeplan;

public final class ColorResources {
  public static final int ICON_TINT_COLOR;

  static {
    ICON_TINT_COLOR = 2131099737;
  }
}
