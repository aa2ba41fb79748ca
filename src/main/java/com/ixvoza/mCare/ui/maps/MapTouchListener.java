/*
 * Touch callback set through MapLifecycle.setOnMapOnTouchListener; it carries no event details.
 */
package com.ixvoza.mCare.ui.maps;

public interface MapTouchListener {
    void onMapTouch();
}
