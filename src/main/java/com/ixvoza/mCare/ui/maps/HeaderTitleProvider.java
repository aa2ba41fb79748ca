/*
 * Callback passed to MapLifecycle.getMapAsync, which hands it a MapController.
 */
package com.ixvoza.mCare.ui.maps;

public interface HeaderTitleProvider {
    void onMapReady(MapController mapController);
}
