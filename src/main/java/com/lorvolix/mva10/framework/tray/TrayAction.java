/*
 * Lists the four kinds of tray action: loading, error, navigation and search.
 */
package com.lorvolix.mva10.framework.tray;

public enum TrayAction {
  LOADING,
  ERROR,
  NAVIGATE,
  SEARCH
}
