/*
 * Map-view lifecycle: the owner forwards its lifecycle and saved-state calls here, and gets the
 * MapController through getMapAsync.
 */
package com.ixvoza.mCare.ui.maps;

import android.os.Bundle;

public interface MapLifecycle {
    void getMapAsync(HeaderTitleProvider callback);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void setOnMapOnTouchListener(MapTouchListener mapTouchListener);
}
