/*
 * Marker click callback for MapController.setOnMarkerClickListener; it returns a boolean result.
 */
package com.ixvoza.mCare.ui.maps;

public interface MarkerInteractionCallback {
    boolean onMarkerClick(MapMarker mapMarker);
}
