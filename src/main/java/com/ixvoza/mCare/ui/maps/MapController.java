package com.ixvoza.mCare.ui.maps;

/**
 * Map operations the UI calls. Every position is a LatLng2, so latitudes arrive clamped and
 * longitudes wrapped.
 */
public interface MapController {
    MapMarker addMarker(MapMarkerOptions mapMarkerOptions);

    MapCircle addPolyline(MapCircleOptions mapCircleOptions);

    /**
     * Also takes bearing and tilt; setCameraTarget sets only target and zoom.
     */
    void animateCamera(LatLng2 latLng2, float zoom, float bearing, float tilt);

    CameraPosition2 getCamera();

    boolean isMyLocationEnabled();

    void moveCamera(MapCircle cameraPosition);

    void removeMarker(MapMarker marker);

    void setBuildingsEnabled(boolean enabled);

    void setCameraTarget(LatLng2 target, float zoom);

    void setCompassEnabled(boolean enabled);

    void setIndoorEnabled(boolean enabled);

    void setMapType(MapType mapType);

    void setMarkerPosition(LatLng2 position);

    void setMarkerZIndex(MapMarker marker, int zindex);

    void setMinZoom(float minZoom);

    void setMyLocationButtonEnabled(boolean enabled);

    void setOnCameraIdleListener(CameraIdleListener cameraIdleListener);

    void setOnMapClickListener(MapClickListener mapClickListener);

    void setOnMapLoadedListener(MapLoadedListener mapLoadedListener);

    void setOnMarkerClickListener(MarkerInteractionCallback markerInteractionCallback);

    void setOnMarkerDragListener(MapCallback mapCallback);

    void setPolylineWidth(MapLocationList mapLocationList, int polylineWidth);

    void setTrafficEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled);
}
