/*
 * Map display modes accepted by MapController.setMapType: satellite or normal.
 */
package com.ixvoza.mCare.ui.maps;

public enum MapType {
    SATELLITE,
    NORMAL
}
