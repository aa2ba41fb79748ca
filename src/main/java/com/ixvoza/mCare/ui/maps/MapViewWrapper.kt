/*
 * Adapts the HMS MapView to the app's MapLifecycle interface. Most lifecycle calls pass straight
 * to the view. Saved state lives in a nested bundle under one key, the map is handed out wrapped
 * in HmsMapAdapter, and touch down and up are reported to an optional listener.
 */
package com.ixvoza.mCare.ui.maps

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapView

class MapViewWrapper(context: @JvmSuppressWildcards Context) : MapView(context), MapLifecycle {
    private var touchListener: MapTouchListener? = null
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads back the nested bundle that onSaveInstanceState writes; a null state or a missing
        // key passes null to the view.
        super.onCreate(savedInstanceState?.getBundle("MapViewBundleKey"))
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Reuses an existing nested bundle or creates and attaches one, so the view writes into
        // the entry that onCreate later reads.
        var mapViewBundle: Bundle? = outState.getBundle("MapViewBundleKey")
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle("MapViewBundleKey", mapViewBundle)
        }
        super.onSaveInstanceState(mapViewBundle)
    }

    override fun getMapAsync(callback: HeaderTitleProvider) {
        // Calling getMapAsync method to get the map
        super.getMapAsync { map -> deliverMap(callback, map) }
    }

    private fun deliverMap(callback: HeaderTitleProvider, map: HuaweiMap) {
        callback.onMapReady(HmsMapAdapter(map))
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun setOnMapOnTouchListener(listener: MapTouchListener) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only down and up reach the listener, not moves or cancels. The event always goes on to
        // super afterwards, so the map still handles gestures.
        if (touchListener != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> touchListener?.onMapTouch()
                MotionEvent.ACTION_UP -> touchListener?.onMapTouch()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
