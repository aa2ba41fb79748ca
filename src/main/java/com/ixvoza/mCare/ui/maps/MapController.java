/*
 * Map abstraction that lets callers add and remove markers and circles, move, animate or zoom the
 * camera, read its state, toggle map UI and gesture options, and register listeners without
 * depending on a concrete map library. isGoogleMap lets callers branch on which kind of
 * implementation they hold.
 */
package com.ixvoza.mCare.ui.maps;

public interface MapController {
    /**
     * Returns a MapMarker handle that removeMarker and updateMarkerIcon later take.
     */
    MapMarker addMarker(MapMarkerOptions mapMarkerOptions);

    /**
     * Returns a MapCircle handle that removeCircle later takes.
     */
    MapCircle addCircle(MapCircleOptions mapCircleOptions);

    /**
     * Also takes bearing and tilt; animateToLocationZoom sets only target and zoom.
     */
    void moveCamera(LatLng2 latLng2, float zoom, float tilt, float bearing);

    CameraPosition2 getCameraState();

    boolean isGoogleMap();

    void removeCircle(MapCircle circle);

    void removeMarker(MapMarker marker);

    void setBuildingsEnabled(boolean enabled);

    void animateToLocationZoom(LatLng2 target, float zoom);

    void setCompassEnabled(boolean enabled);

    void setTiltGesturesEnabled(boolean enabled);

    void setMapType(MapType mapType);

    void animateToLocation(LatLng2 position);

    void updateMarkerIcon(MapMarker marker, int icon);

    void zoomTo(float zoom);

    void setMyLocationButtonEnabled(boolean enabled);

    void setOnCameraIdleListener(CameraIdleListener cameraIdleListener);

    void setOnMapClickListener(MapClickListener mapClickListener);

    void setOnMapLoadedListener(MapLoadedListener mapLoadedListener);

    void setOnMarkerClickListener(MarkerInteractionCallback markerInteractionCallback);

    void setOnMarkerDragListener(MapCallback mapCallback);

    /**
     * Fits the camera to the given list of locations, leaving the given padding around them.
     */
    void animateToBounds(MapLocationList mapLocationList, int padding);

    void setTrafficEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);

    void setMapToolbarEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void setMyLocationEnabled(boolean enabled);

    void setIndoorEnabled(boolean enabled);
}
