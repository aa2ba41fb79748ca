/*
 * Callback receiving a map view and a string-to-string settings map.
 */
package com.lorrania.foundation.interfaces;

import android.view.View;

import java.util.HashMap;

public interface MapReadyListener {
    void onMapReady(View mapView, HashMap<String, String> settings);
}
