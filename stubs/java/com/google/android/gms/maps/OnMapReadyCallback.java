// Stand-in for Google Maps' OnMapReadyCallback (the map renderer is not served): told when the map of a view is ready
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
