/*
 * Hosts a Google Maps MapView behind the MapLifecycle interface. It reports touch presses and
 * releases to an optional listener before normal dispatch. Once the SDK delivers a GoogleMap, it
 * wraps it in a GmsMapAdapter for the callback.
 */
package com.ixvoza.mCare.ui.maps

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

class GmsMapView(context: Context) : MapView(context), MapLifecycle {

    /**
     * Null until setOnMapOnTouchListener is called; touches are then dispatched without
     * notification.
     */
    private var touchListener: MapTouchListener? = null

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Fires on both ACTION_DOWN and ACTION_UP, so a tap gives two calls and moves or cancels give
     * none; the event always reaches super so map gestures keep working.
     */
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        touchListener?.let {
            when(motionEvent.action) {
                MotionEvent.ACTION_DOWN -> it.onMapTouch()
                MotionEvent.ACTION_UP -> it.onMapTouch()
            }
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    override fun setOnMapOnTouchListener(listener: MapTouchListener) {
        touchListener = listener
    }

    override fun getMapAsync(mapViewCallback: HeaderTitleProvider) {
        // A new GmsMapAdapter is created per call, so each one starts with empty marker and circle
        // registries.
        super.getMapAsync { googleMap -> mapViewCallback.onMapReady(GmsMapAdapter(googleMap)) }
    }
}
