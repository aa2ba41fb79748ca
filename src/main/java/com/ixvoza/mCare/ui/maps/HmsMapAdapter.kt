/*
 * Adapts a HuaweiMap to the same MapController interface as GmsMapAdapter, converting between the
 * HMS model types and LatLng2, MapMarker, MapCircle and CameraPosition2. Added markers and circles
 * are held in registries keyed by the HMS object id. updateMarkerIcon, removeMarker and
 * removeCircle resolve the caller's MapMarker or MapCircle through those registries. Objects from
 * another adapter instance will not be found there.
 */
package com.ixvoza.mCare.ui.maps

import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.model.BitmapDescriptorFactory
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.Circle
import com.huawei.hms.maps.model.CircleOptions
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.LatLngBounds
import com.huawei.hms.maps.model.Marker
import com.huawei.hms.maps.model.MarkerOptions
import com.ixvoza.mCare.utils.debug.AppLogger

class HmsMapAdapter(private val map: HuaweiMap) : MapController {

    /**
     * Live HMS markers from addMarker keyed by Marker.id; removeMarker is the only path that drops
     * an entry.
     */
    private val markers = HashMap<String, Marker>()
    /**
     * Live HMS circles from addCircle keyed by Circle.id; removeCircle is the only path that drops
     * an entry.
     */
    private val circles = HashMap<String, Circle>()

    private fun toLatLng(location: LatLng2): LatLng = LatLng(location.latitude, location.longitude)

    private fun fromLatLng(location: LatLng): LatLng2 = LatLng2(location.latitude, location.longitude)

    /**
     * Position comes from the live marker, so drag callbacks report its current location.
     */
    private fun toMarkerInfo(marker: Marker) = MapMarker(
        id = marker.id,
        position = fromLatLng(marker.position),
        title = marker.title
    )

    /**
     * Wraps a MapCallback as an HMS drag listener, turning each dragged Marker into a MapMarker
     * via the adapter.
     */
    class HmsMarkerDragListener(
        private val listener: MapCallback,
        private val adapter: HmsMapAdapter
    ) : HuaweiMap.OnMarkerDragListener {
        override fun onMarkerDragStart(marker: Marker) = listener.onMarkerDragStart(adapter.toMarkerInfo(marker))
        override fun onMarkerDrag(marker: Marker) = listener.onMarkerDrag(adapter.toMarkerInfo(marker))
        override fun onMarkerDragEnd(marker: Marker) = listener.onMarkerDragEnd(adapter.toMarkerInfo(marker))
    }

    /**
     * Copies target, bearing, tilt and zoom out of the HMS camera; the !! throws if no camera
     * position is available.
     */
    override fun getCameraState(): CameraPosition2 = with(map.cameraPosition!!) {
        CameraPosition2(
            latitude = target.latitude,
            longitude = target.longitude,
            bearing = bearing,
            tilt = tilt,
            zoom = zoom
        )
    }

    override fun setBuildingsEnabled(enabled: Boolean) {
        map.setBuildingsEnabled(enabled)
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        map.setTrafficEnabled(enabled)
    }

    override fun setOnMapLoadedListener(callback: MapLoadedListener) =
        map.setOnMapLoadedCallback {
            callback.onMapLoaded()
        }

    override fun setOnMapClickListener(listener: MapClickListener) {
        map.setOnMapClickListener { position -> listener.onMapClick(fromLatLng(position)) }
    }

    override fun setOnMarkerClickListener(listener: MarkerInteractionCallback) {
        // The listener's Boolean goes straight back to the HMS SDK as the click handler's result.
        map.setOnMarkerClickListener { marker -> listener.onMarkerClick(toMarkerInfo(marker)) }
    }

    override fun setOnMarkerDragListener(listener: MapCallback) {
        map.setOnMarkerDragListener(HmsMarkerDragListener(listener, this))
    }

    override fun setOnCameraIdleListener(listener: CameraIdleListener) {
        map.setOnCameraIdleListener { listener.onCameraIdle() }
    }

    /**
     * Immediate jump with no animation; arguments are passed to CameraPosition in target, zoom,
     * tilt, bearing order.
     */
    override fun moveCamera(location: LatLng2, zoom: Float, tilt: Float, bearing: Float) {
        val cameraPosition = CameraPosition(toLatLng(location), zoom, tilt, bearing)
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
        map.moveCamera(cameraUpdate)
    }

    override fun animateToLocation(location: LatLng2) {
        // Pans to the location while keeping zoom, tilt and bearing.
        val update = CameraUpdateFactory.newLatLng(toLatLng(location))
        map.animateCamera(update)
    }

    override fun zoomTo(zoom: Float) {
        // Changes zoom only, animated, around the current target.
        val update = CameraUpdateFactory.zoomTo(zoom)
        map.animateCamera(update)
    }

    override fun addCircle(circleOptions: MapCircleOptions): MapCircle {
        val center = circleOptions.center
        val hmsMapCircleOptions = CircleOptions().center(toLatLng(center))
            .radius(circleOptions.radius).strokeColor(circleOptions.strokeColor).fillColor(circleOptions.fillColor)
        // The !! throws if HMS returns no circle; otherwise the circle is registered, and the
        // return inside also exits with the center and radius as HMS reports them.
        map.addCircle(hmsMapCircleOptions)!!.also {
            circles[it.id] = it
            return MapCircle(it.id, fromLatLng(it.center), it.radius)
        }
    }

    override fun removeCircle(circle: MapCircle) {
        // Removing the entry before the SDK call means a repeated remove only logs an error.
        val circleToRemove = circles.remove(circle.id)

        circleToRemove?.let {
            it.remove()
        } ?: AppLogger.logError(AppLogger.LogCategory.UI, "Map circle could not be removed. id=${circle.id}")
    }

    override fun animateToLocationZoom(location: LatLng2, zoom: Float) {
        val update = CameraUpdateFactory.newLatLngZoom(toLatLng(location), zoom)
        map.animateCamera(update)
    }

    /**
     * Yields null when HMS returns no marker or when any exception occurs during creation; the
     * exception is logged at debug level and swallowed.
     */
    override fun addMarker(markerOptions: MapMarkerOptions) : MapMarker? {
        try {
            MarkerOptions()
                .position(toLatLng(markerOptions.position))
                .title(markerOptions.text)
                .icon(BitmapDescriptorFactory.fromResource(markerOptions.iconDrawable))
                .anchorMarker(markerOptions.anchorU, markerOptions.anchorV)
                .draggable(markerOptions.draggable)
                .also {
                    val addedMarker = map.addMarker(it)
                    addedMarker?.also { hmsMarker ->
                        markers[addedMarker.id] = hmsMarker
                        // Returning here leaves addMarker with the registered id plus the
                        // requested position and text, not values read back from HMS.
                        return MapMarker(addedMarker.id, markerOptions.position, markerOptions.text)
                    }
                }
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception in addMarker HMS", e)
        }
        return null
    }

    override fun updateMarkerIcon(markerInfo: MapMarker, icon: Int) {
        // Known ids get the new icon and return; unknown ids fall through to the error log.
        markers[markerInfo.id]?.also {
            it.setIcon(BitmapDescriptorFactory.fromResource(icon))
            return
        }
        AppLogger.logError(AppLogger.LogCategory.UI, "Map marker icon could not be updated. id=${markerInfo.id}")
    }

    override fun removeMarker(markerInfo: MapMarker) {
        val marker = markers.remove(markerInfo.id)

        marker?.let {
            marker.remove()
        } ?: AppLogger.logError(AppLogger.LogCategory.UI, "Map marker could not be removed. id=${markerInfo.id}")
    }

    override fun animateToBounds(bounds: MapLocationList, padding: Int) {
        // Builds the smallest bounds containing all locations; an empty list leaves the builder
        // with no points for build.
        val latLngBounds = LatLngBounds.builder()
            .let { builder ->
                bounds.locations
                    .map { toLatLng(it) }
                    .forEach { builder.include(it) }
                builder
                    .build()
            }

        // Padding is applied in pixels between the bounds and the view edges.
        val boundsUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding)

        map.animateCamera(boundsUpdate)
    }

    /**
     * Marks this as the non-Google backend.
     */
    override fun isGoogleMap(): Boolean = false

    override fun setMyLocationButtonEnabled(enabled: Boolean) = map.uiSettings.setMyLocationButtonEnabled(enabled)

    override fun setCompassEnabled(enabled: Boolean) = map.uiSettings.setCompassEnabled(enabled)

    override fun setTiltGesturesEnabled(enabled: Boolean) = map.uiSettings.setTiltGesturesEnabled(enabled)

    override fun setZoomControlsEnabled(enabled: Boolean) = map.uiSettings.setZoomControlsEnabled(enabled)

    override fun setMapToolbarEnabled(enabled: Boolean) = map.uiSettings.setMapToolbarEnabled(enabled)

    override fun setRotateGesturesEnabled(enabled: Boolean) = map.uiSettings.setRotateGesturesEnabled(enabled)

    override fun setMyLocationEnabled(enabled: Boolean) = map.setMyLocationEnabled(enabled)

    override fun setIndoorEnabled(enabled: Boolean) = map.setIndoorEnabled(enabled)

    /**
     * Any MapType besides NORMAL and SATELLITE is ignored.
     */
    override fun setMapType(type: MapType) {
        when (type) {
            MapType.NORMAL -> map.mapType = HuaweiMap.MAP_TYPE_NORMAL
            MapType.SATELLITE -> map.mapType = HuaweiMap.MAP_TYPE_NORMAL
            else -> Unit
        }
    }
}
