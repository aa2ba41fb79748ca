/*
 * Marker drag callbacks for MapController.setOnMarkerDragListener, covering start, move and end.
 */
package com.ixvoza.mCare.ui.maps;

public interface MapCallback {
    void onMarkerDragStart(MapMarker mapMarker);

    void onMarkerDrag(MapMarker mapMarker);

    void onMarkerDragEnd(MapMarker mapMarker);
}
