/*
 * Callback set through MapController.setOnMapLoadedListener, with one no-argument notification.
 */
package com.ixvoza.mCare.ui.maps;

public interface MapLoadedListener {
    void onMapLoaded();
}
