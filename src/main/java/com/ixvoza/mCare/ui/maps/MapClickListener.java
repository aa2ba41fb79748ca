/*
 * Map click callback set through MapController.setOnMapClickListener, receiving a LatLng2.
 */
package com.ixvoza.mCare.ui.maps;

public interface MapClickListener {
    void onMapClick(LatLng2 latLng);
}
