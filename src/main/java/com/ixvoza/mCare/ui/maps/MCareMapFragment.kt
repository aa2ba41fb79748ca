/*
 * Hosts whichever map view the device supports, choosing it in onCreateView: GmsMapView when GMS
 * is available, otherwise MapViewWrapper when HMS is. The chosen view fills the inflated layout,
 * and every fragment lifecycle callback is forwarded to it after the matching super call.
 * setMapCallback and setMapTouchListener act only after onCreateView; before that, mapView is null
 * and they return null.
 */
package com.ixvoza.mCare.ui.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.utils.MobileServicesUtils

/**
 * Map Fragment hosting the GMS or HMS map implementation
 */
class MCareMapFragment : Fragment() {

    /**
     * Null before onCreateView and when neither mobile service is available.
     */
    private var mapView: MapLifecycle? = null

    fun setMapCallback(callback: HeaderTitleProvider) = mapView?.getMapAsync(callback)

    fun setMapTouchListener(listener: MapTouchListener) = mapView?.setOnMapOnTouchListener(listener)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_map, container, false)
        val mContext = requireContext()
        // Destroys a view left from an earlier onCreateView before replacing it.
        mapView?.onDestroy()
        mapView = when {
            MobileServicesUtils.isGmsAvailable(mContext) -> GmsMapView(mContext)
            MobileServicesUtils.isHmsAvailable(mContext) -> MapViewWrapper(mContext)
            else -> null
        }

        // The new view is created with any saved state and resumed at once; later onStart and
        // onResume calls are forwarded by the overrides below.
        mapView?.onCreate(savedInstanceState)
        mapView?.onResume()
        (rootView as ViewGroup).addView(
            mapView as View,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    /**
     * Lets the map view store its own state in the fragment's bundle, which onCreateView passes
     * back through onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }
}
