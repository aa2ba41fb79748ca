/*
 * Lets the user choose an address, either by picking a point on a map or by typing a postal code
 * and street, and then opens the eligibility flow with a Bundle that names the next step. Opening
 * the view asks for location permissions. A granted BooleanEvent from EventBus schedules initMap,
 * which registers this fragment as the map callback. onMapReady then configures the map and starts
 * location updates. Each fix, map tap or marker drag goes through placeSelectedMarker, which runs
 * reverse geocoding and an address-by-coordinates request; their results fill the postal field,
 * draw a radius circle and add one marker per address. Marker clicks and geocoding set
 * selectedAddress, which Check Address reads. mMap stays null until onMapReady, and most map code
 * dereferences it with !!, so that code may only run after the map is ready.
 */
package com.ixvoza.mCare.ui.fragments

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.events.BooleanEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.EligibilityAddress2
import com.ixvoza.mCare.model.EligibilityData
import com.ixvoza.mCare.model.requests.EligibilityAddressesRequest
import com.ixvoza.mCare.model.requests.EligibilityBuildingsRequest
import com.ixvoza.mCare.model.requests.GeocodingTask
import com.ixvoza.mCare.model.responses.AddressesResponse
import com.ixvoza.mCare.model.responses.DoorsResponse
import com.ixvoza.mCare.model.types.AddressChangeStep
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareLinearLayout
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.maps.CameraIdleListener
import com.ixvoza.mCare.ui.maps.HeaderTitleProvider
import com.ixvoza.mCare.ui.maps.LatLng2
import com.ixvoza.mCare.ui.maps.MapLocationList
import com.ixvoza.mCare.ui.maps.MCareMapFragment
import com.ixvoza.mCare.ui.maps.MapCallback
import com.ixvoza.mCare.ui.maps.MapCircle
import com.ixvoza.mCare.ui.maps.MapCircleOptions
import com.ixvoza.mCare.ui.maps.MapClickListener
import com.ixvoza.mCare.ui.maps.MapController
import com.ixvoza.mCare.ui.maps.MapLoadedListener
import com.ixvoza.mCare.ui.maps.MapMarker
import com.ixvoza.mCare.ui.maps.MapMarkerOptions
import com.ixvoza.mCare.ui.maps.MapType
import com.ixvoza.mCare.ui.maps.MarkerInteractionCallback
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.Timer

class EligibilityFragment : BaseMenuFragment(), HeaderTitleProvider, MapCallback, MarkerInteractionCallback,
    LocationListener {

    /**
     * Holds the container, not the inflated layout root, because the layout is inflated with
     * attachToRoot true; all findViewById calls search the container.
     */
    private lateinit var rootView: ViewGroup
    private lateinit var postalCodeTextLayout: TextInputLayout
    private lateinit var postalCodeText: TextInputEditText
    private lateinit var addressTextLayout: TextInputLayout
    private lateinit var addressText: TextInputEditText
    private lateinit var getActualLocationButton: ImageButton
    private lateinit var searchButton: ImageButton
    private lateinit var mapFragment: MCareMapFragment
    private lateinit var mapErrorContainer: LinearLayout
    private lateinit var mapAddressContainer: MCareLinearLayout
    private lateinit var clickedAddressText: MCareTextView
    private lateinit var checkAddressButton: MCareButton
    private lateinit var loadingView: LottieAnimationView
    /**
     * The subscription to BooleanEvent permission results. requestLocationPermissions replaces it
     * and onDestroyView disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Set in onMapReady and never cleared in this class.
     */
    private var mMap: MapController? = null
    private var locationManager: LocationManager? = null
    private var locationTimer: Timer? = null
    /**
     * Only the latest address request is kept; placeSelectedMarker cancels the previous one before
     * it submits a new one.
     */
    private var coordinatesTask: ServiceCallTask<AddressesResponse>? = null
    /**
     * The reverse-geocoding task for the latest placed marker; the previous task is cancelled
     * before a new one replaces it.
     */
    private var geocodeTask: TaskFuture<MutableList<Address>>? = null
    /**
     * The zoom used when the camera moves to a newly placed marker.
     */
    private val mMapZoom = 17f
    /**
     * The coordinates of the last placed marker. The async listeners in placeSelectedMarker read
     * these fields when they complete, not when they are submitted.
     */
    private var selectedLatitude = 0.0
    private var selectedLongitude = 0.0
    /**
     * The last fix and its wall-clock time in milliseconds. requestLocation treats a latitude or
     * longitude of 0.0 as no fix.
     */
    private var lastLatitude = 0.0
    private var lastLongitude = 0.0
    private var lastLocationTime = 0L
    /**
     * Taken from the address response, and used both for the circle and, doubled, for the camera
     * bounds.
     */
    private var radius = 0
    private var radiusCircle:MapCircle?=null
    /**
     * Set when a drag ends and cleared by startLocationUpdates; while it is true with GPS on, new
     * fixes do not move the marker.
     */
    private var userMovedMarker = false
    /**
     * Becomes true once a fix has placed the marker; with GPS on, it stops later fixes from
     * placing it again through the first check in onLocationChanged.
     */
    private var networkPositionDefined = false
    private var gpsEnabled = false
    private var networkEnabled = false
    /**
     * The last clicked marker. On the next click its icon goes back to the current-location icon,
     * unless it is the selected marker.
     */
    private var pendingMarker: MapMarker? = null
    /**
     * Pairs each address marker with its address. It is created lazily when addresses arrive and
     * set to null by clearMapOverlays.
     */
    private var addressMarkers: ArrayList<AddressMarker>? =null
    /**
     * The address that Check Address acts on. A marker click or a geocode result with a postal
     * code sets it.
     */
    private var selectedAddress: AddressMarker? = null
    /**
     * The marker of the last placed point. Its address holds only coordinates until geocoding
     * fills in the postal code fields.
     */
    private var currentAddress: AddressMarker? = null
    /**
     * A one-shot flag: the next geocode result with a postal code copies that code into the postal
     * field and then clears the flag.
     */
    private var fillPostalCodeOnResult = false
    /**
     * Controls only the camera println in cameraIdleListener.
     */
    private var debugEnabled = false
    private lateinit var mSatelliteViewTerrain: MCareButton
    /**
     * When a drag starts while the camera is zoomed in beyond this level, the camera zooms out to
     * it.
     */
    private val selectedMarkerZoom = 15.5f
    private val maxZoom = 20f
    /**
     * With a limit of 15 s, a fix taken at 100000 ms can be reused until 115000 ms.
     */
    private val locationMaxAgeSeconds = 15L

    private val mapTypeClickListener =
        View.OnClickListener { v -> onMapTypeToggleClick(v) }

    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {}

    override fun hasBackButton(): Boolean {
        return false
    }

    override fun configureHeaderTitle(headerTitle: MCareTextView) {
        headerTitle.setSanitizedText("texts.mva10.changeaddress.eligibility.home.title")
    }

    /**
     * Binds the views and their listeners, then starts the permission request. The map callback is
     * not registered here; initMap does that after permission is granted.
     */
    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {

        rootView =
            inflater.inflate(
                R.layout.mva10_fragment_menu_change_address_eligibility,
                container, true
            ) as ViewGroup

        // The spinner stays hidden until a request shows it; each result listener hides it again.
        loadingView = rootView.findViewById(R.id.loading_animation_view)
        loadingView.setAnimation("spinner/vf_spinner_red_large_300.json")
        loadingView.setRepeatCount(ValueAnimator.INFINITE)
        loadingView.visibility = View.GONE

        postalCodeTextLayout = rootView.findViewById(R.id.fragment_eligibility_postal_code_textLayout)
        postalCodeTextLayout.hint = StringUtils.getText("texts.mva10.changeaddress.eligibility.input.postalcode")
        postalCodeTextLayout.error = null
        postalCodeText = rootView.findViewById(R.id.fragment_eligibility_postal_code_text)
        postalCodeText.setSingleLine(true)
        postalCodeText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Inserts the dash before the fifth typed character of the postal code
                val text = postalCodeText.text
                // Example: typing "12345" becomes "1234-5" with the cursor at the end. Deleting
                // has before > 0, so it never adds a dash. The setText call fires this watcher
                // again, but the length is then 6, so it does not recurse.
                if (text != null && text.length == 5 && before == 0 && count == 1) {
                    val string = postalCodeText.text.toString()
                    var codePhase1 = string.substring(0, string.length - 1)
                    codePhase1 += '-'
                    codePhase1 += string[string.length - 1]
                    postalCodeText.setText(codePhase1)
                    // setText resets the cursor, so it is moved back to the end to let typing
                    // continue.
                    postalCodeText.setSelection(postalCodeText.text!!.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Any edit removes the invalid-code error that submitPostalCode set.
                postalCodeTextLayout.error = null
            }
        })

        addressTextLayout = rootView.findViewById(R.id.fragment_eligibility_address_textLayout)
        addressTextLayout.hint = StringUtils.getText("texts.mva10.changeaddress.eligibility.input.streetdesc")
        addressText = rootView.findViewById(R.id.fragment_eligibility_address_text)
        addressText.setSingleLine(true)
        addressText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Editing the street also clears the postal error, because the 4-character case
                // passes only when the street is not blank.
                postalCodeTextLayout.error = null
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        getActualLocationButton = rootView.findViewById(R.id.fragment_eligibility_actual_location_btn)
        getActualLocationButton.setOnClickListener { v -> onLocateMeClick(v) }
        // Kept disabled until onMapReady enables it, because the locate path dereferences mMap.
        getActualLocationButton.isEnabled = false

        searchButton = rootView.findViewById(R.id.fragment_eligibility_search_btn)
        searchButton.setOnClickListener { v -> onSearchClick(v) }

        mapErrorContainer = rootView.findViewById(R.id.fragment_eligibility_map_error_container)
        // The map is a child fragment declared in the layout; the cast fails if it is not an
        // MCareMapFragment.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as MCareMapFragment

        mSatelliteViewTerrain = rootView.findViewById(R.id.map_view_satellite)
        mSatelliteViewTerrain.setOnClickListener(mapTypeClickListener)

        mapAddressContainer = rootView.findViewById(R.id.fragment_eligibility_map_selected_address_container)

        clickedAddressText = rootView.findViewById(R.id.fragment_eligibility_selected_address_text)

        checkAddressButton = rootView.findViewById(R.id.check_address_btn)
        checkAddressButton.setOnClickListener { onCheckAddressClick(it) }

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Eligibility - View created")
        analyticsTracker.trackScreen(
            analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_HOME),
            this
        )

        // ELIGIBILITY_GET_LOCATION starts locating once the map is ready and fills the postal
        // field from the result.
        val extraBundle = arguments
        // If mMap is still null, only the flag is set; the fix that follows from onMapReady's
        // startLocationUpdates then reaches the geocoder, which fills the postal field.
        if (extraBundle != null && extraBundle.size() > 0) {
            if (extraBundle.getBoolean("ELIGIBILITY_GET_LOCATION", false)) {
                fillPostalCodeOnResult = true
                if (mMap != null) requestLocation()
            }
        }

        // The result arrives later as a BooleanEvent, which onPermissionsGranted handles.
        requestLocationPermissions()

    }

    /**
     * Takes one of two paths. A selection without a building id goes to the streets step, which
     * needs both postal code parts. A selection with a building id first asks for its doors and
     * then goes to the fractions step with the first door.
     */
    private fun onCheckAddressClick(v: View?) {

        analyticsTracker.trackClick(
            analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_VERIFY_ADDRESS_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME)
        )

        AppLogger.logDebug(
            AppLogger.LogCategory.UI,
            "Eligibility - Check Address click"
        )

        if (selectedAddress == null || selectedAddress?.address?.buildingId == null) {
            val address = selectedAddress?.address
            // With no selection, address is null, both checks see null and only a log is written.
            // The same happens for a code of "1234" with a null extension: the click does not
            // navigate.
            if (!address?.postalCode.isNullOrEmpty() && !address?.postalCodeExtension.isNullOrEmpty()) {
                val streetDesc = addressText.text.toString()
                val mArgs = Bundle()
                mArgs.putBoolean("ELIGIBILITY_INNER_HOME", true)
                mArgs.putSerializable(
                    "ELIGIBILITY_INNER_OPERATION",
                    AddressChangeStep.REQUEST_STREETS
                )
                mArgs.putString("ELIGIBILITY_INNER_REQUEST_CODE", address?.postalCode)
                mArgs.putString("ELIGIBILITY_INNER_REQUEST_EXTENSION", address?.postalCodeExtension)
                mArgs.putString("ELIGIBILITY_INNER_REQUEST_ADDRESS", streetDesc)

                val link = Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME)
                link.navigateFragmentWithBundle(this@EligibilityFragment, mArgs)
            } else {
                AppLogger.logDebug(
                    AppLogger.LogCategory.UI,
                    "Eligibility - Check Address click - null marker"
                )
            }
            return
        }

        // Built from the selection before the request. The door response then overwrites street
        // type, description, postal code, extension and city, and the remaining fields keep the
        // values set here.
        val eligibilityData = selectedAddress?.address.let {
            EligibilityData(
                it?.streetType,
                it?.street,
                it?.door,
                null,
                null,
                null,
                it?.postalCode,
                it?.postalCodeExtension,
                it?.postalCity,
                it?.latitude,
                it?.longitude
            )
        }

        // The spinner stays up until the result listener or the error listener hides it.
        loadingView.setVisibility(View.VISIBLE)
        loadingView.playAnimation()

        val navigationParam = ScreenInfo()

        val eligibilityRequest =
            EligibilityBuildingsRequest(navigationParam)

        eligibilityRequest.requestTask {
            // The building id is read from selectedAddress when the request is built.
            buildingId = selectedAddress?.address?.buildingId
        }.setResultListener { _, response ->

            response as DoorsResponse

            loadingView.cancelAnimation()
            loadingView.setVisibility(View.GONE)

            AppLogger.logDebug(
                AppLogger.LogCategory.UI,
                "Eligibility - EligibilityBuildingsRequest Request success"
            )

            // Only the first door is used; its description is passed on to the fractions step.
            if (response.doors != null && response.doors!!.isNotEmpty()) {
                eligibilityData.streetType = response.doors!![0].streetType
                eligibilityData.streetDescription = response.doors!![0].streetDescription
                eligibilityData.postalCode = response.doors!![0].postalCode
                eligibilityData.postalCodeExtension = response.doors!![0].postalCodeExtension
                eligibilityData.postalCity = response.doors!![0].postalCity

                val mArgs = Bundle()
                mArgs.putBoolean("ELIGIBILITY_INNER_HOME", true)
                mArgs.putSerializable(
                    "ELIGIBILITY_INNER_OPERATION",
                    AddressChangeStep.REQUEST_FRACTIONS
                )
                mArgs.putString(
                    "ELIGIBILITY_INNER_REQUEST_CODE",
                    selectedAddress?.address?.postalCode
                )
                mArgs.putString(
                    "ELIGIBILITY_INNER_REQUEST_BUILDING_ID",
                    selectedAddress?.address?.buildingId
                )
                mArgs.putString(
                    "ELIGIBILITY_INNER_REQUEST_DOOR_DESCRIPTION",
                    response.doors?.get(0)?.doorDescription
                )
                mArgs.putParcelable("ELIGIBILITY_INNER_FINAL_DATA", eligibilityData)

                val link = Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME)
                link.navigateFragmentWithBundle(this@EligibilityFragment, mArgs)

            } else {
                // An empty door list does not navigate; the map error overlay shows instead.
                val errorMessage = getText("texts.mva10.changeaddress.eligibility.door.empty")
                showMapError(errorMessage)
            }
        }.setErrorListener { _, response ->

            response as DoorsResponse

            loadingView.cancelAnimation()
            loadingView.setVisibility(View.GONE)

            AppLogger.logDebug(
                AppLogger.LogCategory.UI,
                "Eligibility - EligibilityBuildingsRequest Request error"
            )
            // The message comes from the response's own status, resolved against the session.
            val errorMessage = response.getUiStatusMessage(Session.getInstance())
            showMapError(errorMessage)
        }

    }

    /**
     * Subscribes before asking, so the permission result is caught. Disposing the previous
     * subscription keeps exactly one handler, which matters because requestLocation calls this on
     * every locate. Any BooleanEvent on the bus counts as a permission result.
     */
    private fun requestLocationPermissions() {

        disposable?.dispose()
        disposable = EventBus.observeEvents(BooleanEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onPermissionsGranted(it) }

        val context = activity

        // The host must be an ActivityBase, or the cast throws; when there is no activity, nothing
        // is requested.
        context?.let {
            (it as ActivityBase).permissionHelper.checkAndRequestPermissions(
                it,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                "texts.mva10.changeaddress.eligibility.disclaimer.permissions.android.nopermissions"
            )
        }
    }

    /**
     * Each granted event schedules another initMap after the transition delay read from resources.
     * A false event does nothing.
     */
    private fun onPermissionsGranted(permissionsGranted: BooleanEvent) {
        if (permissionsGranted.isEnabled) {
            // Handler() binds to the calling thread's looper, which is the main thread because the
            // subscription uses observeOn(mainThread).
            Handler().postDelayed(
                { initMap() },
                requireActivity().resources.getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms)
                    .toLong()
            )
        }
    }

    /**
     * Stops the event subscription and location updates; the async listeners guard themselves with
     * isAdded instead.
     */
    override fun onDestroyView() {
        disposable?.dispose()
        locationManager?.removeUpdates(this)
        super.onDestroyView()
    }

    /**
     * Stores the controller, wires the click, drag and camera listeners, moves the camera to a
     * fixed starting point at defaultZoom, locks rotation and tilt, and then starts location
     * updates.
     */
    override fun onMapReady(map: MapController) {
        mMap = map
        map.setMyLocationButtonEnabled(false)
        map.setMapToolbarEnabled(false)
        map.setOnMarkerClickListener(this)
        map.setOnMarkerDragListener(this)
        map.setOnMapClickListener(mapClickListener)
        map.setOnCameraIdleListener(cameraIdleListener)
        val defaultLocation = LatLng2(39.6761816490522, -7.986643463373184)
        map.moveCamera(defaultLocation, defaultZoom, 0f, 0f)
        map.setZoomControlsEnabled(false)
        map.setCompassEnabled(false)
        map.setRotateGesturesEnabled(false)
        map.setTiltGesturesEnabled(false)
        startLocationUpdates()
        // Enabled only here, so a locate click always finds mMap set.
        getActualLocationButton.setEnabled(true)

        // The satellite toggle appears only when the controller reports a Google map.
        if (map.isGoogleMap()) {
            mSatelliteViewTerrain.visibility = View.VISIBLE
        }
    }

    /**
     * Forgets the last clicked marker, then places a new marker at the tapped point and looks up
     * addresses around it.
     */
    private var mapClickListener: MapClickListener = object : MapClickListener {
        override fun onMapClick(location: LatLng2) {
            pendingMarker = null
            placeSelectedMarker(location.latitude, location.longitude, true)
        }
    }

    /**
     * Clamps the zoom: an idle camera at zoom 21 is sent back to 20, and the idle event that
     * follows at 20 changes nothing.
     */
    private var cameraIdleListener: CameraIdleListener = object : CameraIdleListener {
        override fun onCameraIdle() {
            val position = mMap!!.getCameraState()
            if (position.zoom > maxZoom) {
                mMap!!.zoomTo(maxZoom)
            }
            if(debugEnabled)
            println("CAMERA: $position")
        }
    }

    /**
     * Registering the callback leads to onMapReady, so it runs only after permissions are granted.
     */
    private fun initMap() {
        mapFragment.setMapCallback(this)
    }

    /**
     * Centres on the clicked marker and swaps icons. If the marker is new, it looks up the paired
     * address and shows it in the form street, door, code and city. The code reads "1234-567" when
     * there is an extension and "1234" when there is none. The event is always consumed.
     */
    override fun onMarkerClick(marker: MapMarker): Boolean {
        mMap!!.animateToLocation(marker.position)
        pendingMarker?.run {
            if(this != selectedAddress?.marker) mMap!!.updateMarkerIcon(this, R.drawable.ic_change_address_eligibility_current)
        }
        if (marker != selectedAddress?.marker) {
            mMap!!.updateMarkerIcon(marker, R.drawable.ic_change_address_eligibility_selected)
            // Returns null for the location marker, since only address markers are in the list;
            // that hides the address box and logs an error.
            selectedAddress = findAddressForMarker(marker)
            if (selectedAddress != null) {
                val streetDesc = selectedAddress!!.address
                val c = if (streetDesc?.postalCodeExtension != null) {
                    String.format(
                        "%s-%s",
                        streetDesc.postalCode,
                        streetDesc.postalCodeExtension
                    )
                } else {
                    String.format("%s", streetDesc?.postalCode)
                }

                mapAddressContainer.setVisibility(View.VISIBLE)
                clickedAddressText.setText(
                    String.format(
                        "%s%s, %s, %s %s",
                        streetDesc?.streetType, streetDesc?.street,
                        streetDesc?.door, c, streetDesc?.postalCity
                    )
                )
            } else {
                mapAddressContainer.setVisibility(View.GONE)
                clickedAddressText.text = ""
                AppLogger.logError(AppLogger.LogCategory.UI, "Address entry not found.")
            }
        }
        // Both branches remember the marker as pending and return true; the empty-list branch also
        // hides the address box.
        if (addressMarkers != null && addressMarkers!!.size > 0) {
            pendingMarker = marker
            return true
        } else {
            mapAddressContainer.setVisibility(View.GONE)
            pendingMarker = marker
        }
        return true
    }

    /**
     * Zooms toward the selected address marker, not the dragged one, and only when the current
     * zoom is above 15.5.
     */
    override fun onMarkerDragStart(marker: MapMarker) {
        val pos = mMap!!.getCameraState()
        if (pos.zoom > selectedMarkerZoom) {
            selectedAddress?.marker?.apply {
                mMap!!.animateToLocationZoom(this.position, selectedMarkerZoom)
            }
        }
    }

    /**
     * Setting userMovedMarker first keeps later GPS fixes from moving the marker away from the
     * drop point.
     */
    override fun onMarkerDragEnd(marker: MapMarker) {
        userMovedMarker = true
        val p = marker.position
        placeSelectedMarker(p.latitude, p.longitude, true)
    }

    override fun onMarkerDrag(marker: MapMarker) {}

    /**
     * Resets the placement flags and clears the overlays, then registers for both providers. It
     * returns false and shows an error when neither provider is enabled. It returns true
     * otherwise, even when registration threw a SecurityException.
     */
    private fun startLocationUpdates(): Boolean {

        networkPositionDefined = false
        userMovedMarker = false
        clearMapOverlays()

        val locationService =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationService.isProviderEnabled(LocationManager.GPS_PROVIDER)
        networkEnabled = locationService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val hasLocationService = gpsEnabled || networkEnabled

        if (!hasLocationService) {
            mapAddressContainer.setVisibility(View.GONE)
            val errorMessage = getText("texts.mva10.changeaddress.eligibility.warning.location.android.disabled")
            showMapError(errorMessage)
            return false
        } else {
            // The field is kept for removeUpdates and as the lock in onLocationChanged.
            if (locationManager == null) {
                locationManager =
                    requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            }

            try {
                locationManager?.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0L,
                    0f,
                    this
                )
                // The GPS provider is registered with a 100 m minimum distance, the network
                // provider with none; both use no minimum time.
                locationManager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0L,
                    100f,
                    this
                )
                // Reached only when both registrations succeed; onLocationChanged ignores fixes
                // until this is true.
                locationRequested = true
            } catch (e: SecurityException) {
                AppLogger.logError(
                    AppLogger.LogCategory.UI,
                    "updateCurrentLocation - No Location Permissions"
                )
            }
        }
        return true
    }

    private var locationRequested = false

    /**
     * Stores the fix, places the marker when the rules allow it, and then stops updates. It needs
     * locationManager to be set, since it locks on it.
     */
    override fun onLocationChanged(location: Location) {
        mapAddressContainer.setVisibility(View.GONE)

        if (isAdded) {
            synchronized(locationManager!!) {
                locationTimer?.cancel()
                locationTimer?.purge()
                if (locationRequested) {
                    lastLatitude = location.latitude
                    lastLongitude = location.longitude
                    lastLocationTime = Date().time
                    // Example with GPS on: the first fix has userMovedMarker and
                    // networkPositionDefined both false, so the marker is placed and the flag is
                    // set. Any later fix in the same session skips this placement. With GPS off,
                    // every fix places the marker.
                    val markerPlaced = !gpsEnabled || (!userMovedMarker && !networkPositionDefined)
                    if (markerPlaced) {
                        networkPositionDefined = true
                        placeSelectedMarker(lastLatitude, lastLongitude, true)
                    }
                    // Updates are removed in both branches, so one fix is handled per request. The
                    // branch for GPS off or accuracy of 10 m or better also re-places the marker,
                    // unless the user dragged it or it was just placed above.
                    if (!gpsEnabled || location.accuracy <= 10f) {
                        try {
                            locationManager!!.removeUpdates(this)
                        } catch (ignored: SecurityException) {
                            AppLogger.logErrorWithThrowable(
                                AppLogger.LogCategory.MCARE,
                                "onLocationChanged No Location Permissions",
                                ignored
                            )
                        }
                        if (!userMovedMarker && !markerPlaced) {
                            placeSelectedMarker(lastLatitude, lastLongitude, true)
                        }
                    } else {
                        try {
                            locationManager!!.removeUpdates(this)
                        } catch (ignored: SecurityException) {
                            AppLogger.logErrorWithThrowable(
                                AppLogger.LogCategory.MCARE,
                                "onLocationChanged No Location Permissions",
                                ignored
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onStatusChanged(
        provider: String,
        status: Int,
        extras: Bundle?
    ) {
    }

    /**
     * Sets the flag so that the geocode result fills the postal field.
     */
    private fun onLocateMeClick(view: View) {
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextWithData(
                ScreenEvent.EVENT_CLICK_LOCATE_ME_AT_CHANGE_ADDRESS_ELIGIBILITY,
                mapOf(TrackingKey.SCREEN_ACTION to this.analytics?.action.orEmpty())
            ), this
        )
        AppLogger.logDebug(
            AppLogger.LogCategory.UI,
            "Eligibility - Location click"
        )
        fillPostalCodeOnResult = true
        requestLocation()
    }

    private fun onSearchClick(view: View) {
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextWithData(
                ScreenEvent.EVENT_CLICK_SEARCH_AT_CHANGE_ADDRESS_ELIGIBILITY,
                mapOf(TrackingKey.SCREEN_ACTION to this.analytics?.action.orEmpty())
            ), this
        )
        AppLogger.logDebug(
            AppLogger.LogCategory.UI,
            "Eligibility - Search click"
        )
        submitPostalCode()
    }

    /**
     * Re-asks for permissions on each call, which resubscribes to the event bus. Example: a fix
     * stored at 100000 ms is reused at 112000 ms because 115000 >= 112000, but at 116000 ms new
     * updates start.
     */
    private fun requestLocation() {
        requestLocationPermissions()

        AppLogger.logDebug(
            AppLogger.LogCategory.UI,
            "Eligibility - Getting location"
        )
        val currentTimeMillis = Date().time
        // Reuse the last known location while it is recent enough
        if (lastLatitude != 0.0 && lastLongitude != 0.0 && lastLocationTime + locationMaxAgeSeconds * 1000 >= currentTimeMillis) {
            // Reusing the fix also stops any updates that are still running.
            placeSelectedMarker(lastLatitude, lastLongitude, true)
            try {
                locationManager?.removeUpdates(this)
            } catch (ignored: SecurityException) {
                AppLogger.logErrorWithThrowable(
                    AppLogger.LogCategory.MCARE,
                    "onLocationChanged No Location Permissions",
                    ignored
                )
            }
        } else {
            // startLocationUpdates clears the map overlays and resets the drag and placement flags
            // before it registers.
            startLocationUpdates()
        }
    }

    /**
     * Records the point, moves the camera there, replaces the selected marker with a location
     * marker, and sets currentAddress. When retrieveAddress is true it starts reverse geocoding.
     * In every case it requests the addresses around the point and shows the spinner.
     */
    private fun placeSelectedMarker(
        latitude: Double,
        longitude: Double,
        retrieveAddress: Boolean
    ) {
        selectedLatitude = latitude
        selectedLongitude = longitude
        mapAddressContainer.setVisibility(View.GONE)
        mMap!!.animateToLocationZoom(LatLng2(selectedLatitude, selectedLongitude), mMapZoom)

        // The marker removed here is the one currently selected, whether it is an address marker
        // or an earlier location marker.
        selectedAddress?.marker?.run {
            mMap!!.removeMarker(this)
        }
        val mapMarker = mMap!!.addMarker(
            MapMarkerOptions(
                LatLng2(selectedLatitude, selectedLongitude),
                "", R.drawable.ic_change_address_eligibility_current,
                0.5f, 0.5f,
                true
            )
        )
        // Only the coordinates are known at this point; the geocode listener fills in the postal
        // code fields later.
        currentAddress = AddressMarker(mapMarker, EligibilityAddress2(null,null,null,null,null,null,null,
            selectedLatitude,selectedLongitude))

        if (retrieveAddress && isAdded) {
            geocodeTask?.cancel(true)

            val context = requireContext()
            val newTask = GeocodingTask(context, selectedLatitude, selectedLongitude)
            geocodeTask =
                TaskExecutor.getDefault().submitInGroup(newTask, TaskGroup.ELIGIBILITY_GROUP)
            geocodeTask?.setOnCompletedListener { _, r ->
                if (isAdded) {
                    if (r != null) {
                        AppLogger.logDebug(
                            AppLogger.LogCategory.UI,
                            "onReverseGeocodeFromCoordinates$r"
                        )
                        if (r.isEmpty()) {
                            postalCodeText.setText(null)
                            analyticsTracker.trackScreen(
                                analyticsTracker.createScreenContextFromEvent(
                                    ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_WARNING_DIDNT_FOUND_ANY_POSTAL_CODE
                                ), this
                            )
                            val errorMessage = getText("texts.mva10.changeaddress.eligibility.warning.locateme.didntfoundanypostalcode")
                            showMapError(errorMessage)
                        } else {
                            // Only the first result is used. "1234-567" splits into code "1234"
                            // and extension "567". A code without a dash is copied from the postal
                            // field only when that field holds exactly 4 characters.
                            val addr = r[0]
                            if (!StringUtils.isNullOrEmpty(addr.postalCode)) {
                                val s = addr.postalCode
                                if (s.contains("-")) {
                                    val split = s.split("-").toTypedArray()
                                    currentAddress!!.address?.postalCode = split[0]
                                    currentAddress!!.address?.postalCodeExtension = split[1]
                                } else if (postalCodeText.getText()!!.length == 4) {
                                    currentAddress!!.address?.postalCode = postalCodeText.getText().toString()
                                }
                                // The location marker becomes the selection, so Check Address uses
                                // these postal fields.
                                selectedAddress = currentAddress
                                mapErrorContainer.setVisibility(View.GONE)
                                mapAddressContainer.setVisibility(View.VISIBLE)
                                clickedAddressText.setText(addr.postalCode)
                                if (fillPostalCodeOnResult) {
                                    postalCodeText.setText(addr.postalCode)
                                    fillPostalCodeOnResult = false
                                }
                            } else {
                                // A result without a postal code removes the location marker and
                                // leaves selectedAddress unchanged.
                                currentAddress?.marker?.run {
                                    mMap!!.removeMarker(this)
                                }
                            }
                        }
                    } else {
                        // A null result counts as a geocoding failure; it shows the same message
                        // as an empty result but tracks a different event.
                        analyticsTracker.trackScreen(
                            analyticsTracker.createScreenContextFromEvent(
                                ScreenEvent.PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_WARNING_PROBLEM_DOING_REVERSE_GEOCODING
                            ), this
                        )
                        val errorMessage = getText("texts.mva10.changeaddress.eligibility.warning.locateme.didntfoundanypostalcode")
                        showMapError(errorMessage)
                    }
                }
            }
        }

        coordinatesTask?.cancel(true)

        val addressRequest = EligibilityAddressesRequest(this)

        // The coordinates are sent as Double.toString values.
        addressRequest.latitude = selectedLatitude.toString()
        addressRequest.longitude = selectedLongitude.toString()

        coordinatesTask = TaskExecutor.getDefault().submitRequestInGroup(addressRequest, TaskGroup.ELIGIBILITY_GROUP)

        loadingView.setVisibility(View.VISIBLE)
        loadingView.playAnimation()

        // Runs only while the fragment is attached, and always hides the spinner first.
        coordinatesTask?.setOnCompletedListener { _, result ->
            if (isAdded) {
                loadingView.cancelAnimation()
                loadingView.setVisibility(View.GONE)
                if (result.statusCodeEnum.isSuccess) {
                    // Clears the earlier overlays, including the currentAddress and
                    // selectedAddress markers; selectedAddress still refers to its address
                    // afterwards.
                    clearMapOverlays()
                    // A successful response must carry a radius.
                    radius = result.radius!!.toInt()

                    val mapCircleOptions = MapCircleOptions(
                        LatLng2(selectedLatitude, selectedLongitude),
                        radius.toDouble(),
                        resources.getColor(R.color.COLOR_41333333),
                        resources.getColor(R.color.COLOR_28030404)
                    )
                    radiusCircle = mMap!!.addCircle(mapCircleOptions)

                    val displayMetrics = resources.displayMetrics
                    // 25 dp converted to pixels, e.g. 50 px at a density of 2.
                    val padding = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 25f, displayMetrics
                    ).toInt()
                    // The bounds use the diameter for both width and height, e.g. 500 for a radius
                    // of 250.
                    val bounds: MapLocationList = EligibilityHomeFragment.boundsAround(
                        radiusCircle!!.center,
                        (radiusCircle!!.radius * 2).toFloat(),
                        (radiusCircle!!.radius * 2).toFloat()
                    )
                    // The camera fit waits for the map-loaded callback instead of running at once.
                    mMap!!.setOnMapLoadedListener(
                        object : MapLoadedListener {
                            override fun onMapLoaded() {
                                mMap!!.animateToBounds(bounds, padding)
                            }
                        })

                    if (result.addresses != null && result.addresses!!.isNotEmpty()) {
                        // The postal field is filled from the first address only when nothing is
                        // selected yet: "1234" with "567" gives "1234-567", and a blank extension
                        // gives just "1234".
                        if (selectedAddress == null) {
                            if (result.addresses!![0].postalCodeExtension != null && result.addresses!![0].postalCodeExtension!!.isNotBlank()) {
                                postalCodeText.setText(
                                    String.format(
                                        "%s-%s",
                                        result.addresses!![0].postalCode, result.addresses!![0].postalCodeExtension
                                    )
                                )
                            } else {
                                postalCodeText.setText(result.addresses!![0].postalCode)
                            }
                        }

                        // mostrar endereços
                        if (addressMarkers == null) {
                            addressMarkers = ArrayList()
                        }
                        // Addresses without coordinates get no marker and are not added to the
                        // list, so a click can never select them.
                        for (address in result.addresses!!) {
                            val latitude = address.latitude
                            val longitude = address.longitude
                            val options = if (latitude == null || longitude == null) null else
                                MapMarkerOptions(LatLng2(latitude.toDouble(), longitude.toDouble()), "",
                                    R.drawable.ic_change_address_eligibility_current, 0.5f, 0.5f, true)
                            if (options != null) {
                                val marker = mMap!!.addMarker(options)
                                addressMarkers!!.add(AddressMarker(marker, address))
                            }
                        }

                    } else postalCodeText.setText("")
                } else {
                    // A failed status shows the response's message over the map.
                    val errorMessage = result.getUiStatusMessage(Session.getInstance())
                    showMapError(errorMessage)
                }
            }
        }
    }

    /**
     * Pairs a map marker with its address; findAddressForMarker matches on marker equality.
     */
    private class AddressMarker(var marker: MapMarker?, value: EligibilityAddress2) {
        var address: EligibilityAddress2? = value
    }

    /**
     * Removes the location marker, the selected marker, the circle and every address marker. The
     * list is set to null and the address box hidden only when a list existed.
     */
    private fun clearMapOverlays() {
        currentAddress?.marker?.run {
            mMap!!.removeMarker(this)
        }
        selectedAddress?.marker?.run {
            mMap!!.removeMarker(this)
        }
        radiusCircle?.run {
            mMap!!.removeCircle(this)
        }
        addressMarkers?.run {
            for (mAddress in this) {
                mAddress.marker?.run {
                    mMap!!.removeMarker(this)
                }
            }
            addressMarkers = null
            mapAddressContainer.setVisibility(View.GONE)
        }
    }

    /**
     * The button's text colour records the mode: blue means satellite. A click switches a blue
     * button to black and the normal map, and any other colour to blue and satellite.
     */
    private fun onMapTypeToggleClick(view: View) {
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_CHANGE_MAP_TYPE_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME)
        )
        if (mMap != null) {
            mMap!!.setMapType(MapType.SATELLITE)
            if (mSatelliteViewTerrain.textColors.defaultColor == Color.BLUE) {
                mSatelliteViewTerrain.setTextColor(Color.BLACK)
                mMap!!.setMapType(MapType.NORMAL)
            } else {
                mSatelliteViewTerrain.setTextColor(Color.BLUE)
                mMap!!.setMapType(MapType.SATELLITE)
            }
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Eligibility - mMap is null")
        }

        return
    }

    /**
     * A linear search by equality; it returns null for any marker not in the list, such as the
     * location marker.
     */
    private fun findAddressForMarker(marker: MapMarker?): AddressMarker? {
        if (addressMarkers != null && addressMarkers!!.size > 0) {
            for (addressMarker in addressMarkers!!) {
                if (marker == addressMarker.marker) {
                    return addressMarker
                }
            }
        }
        return null
    }

    /**
     * Example: "1234-567" gives code "1234" and extension "567". "1234" with a street typed gives
     * code "1234" and no extension. "12345678" and "1234-5678" fail.
     */
    private fun submitPostalCode() {
        // A code passes when it has 8 characters with a dash, e.g. "1234-567", or when it has 4 characters and
        // the street field is not blank. Anything else shows the invalid-code error.
        val r: Boolean = !postalCodeText.getText()
            .isNullOrBlank() && ((postalCodeText.getText().toString().length == 8 && postalCodeText.getText().toString().contains("-")) || (!addressText.getText()
            .isNullOrBlank() && postalCodeText.getText().toString().length == 4))

        if (!r) {
            postalCodeTextLayout.error = getText("texts.mva10.changeaddress.eligibility.input.postalcode.invalid")
        } else {
            postalCodeTextLayout.error = null
            var codePhase1: String? = null
            var codePhase2: String? = null
            val string = postalCodeText.getText().toString()
            if (string.contains("-")) {
                val split = string.split("-").toTypedArray()
                codePhase1 = split[0]
                codePhase2 = split[1]
            } else if (string.length == 4) {
                codePhase1 = string
            }

            AppLogger.logDebug(
                AppLogger.LogCategory.UI,
                "Eligibility - Postal Code Valid, going to inner fragment"
            )
            val mArgs = Bundle()
            // Uses the same keys as the streets path in onCheckAddressClick, so the destination
            // reads both the same way.
            mArgs.putSerializable("ELIGIBILITY_INNER_OPERATION", AddressChangeStep.REQUEST_STREETS)
            mArgs.putString("ELIGIBILITY_INNER_REQUEST_CODE", codePhase1)
            mArgs.putString("ELIGIBILITY_INNER_REQUEST_EXTENSION", codePhase2)
            mArgs.putString(
                "ELIGIBILITY_INNER_REQUEST_ADDRESS",
                addressText.getText().toString()
            )
            mArgs.putBoolean("ELIGIBILITY_INNER_HOME", true)

            val link = Link.fromLinkDescriptor(LinkDestination.CHANGE_ADDRESS_ELIGIBILITY_HOME)
            link.navigateFragmentWithBundle(this, mArgs)
        }
    }

    /**
     * Shows the error overlay, hides the address box and makes the map view non-clickable until OK
     * is pressed. The OK listener is set again on every call.
     */
    private fun showMapError(errorMsg: String) {
        mapErrorContainer.setVisibility(View.VISIBLE)
        mapAddressContainer.setVisibility(View.GONE)
        mapFragment.view?.isClickable = false
        val mapErrorText =
            mapErrorContainer.findViewById<MCareTextView>(R.id.fragment_eligibility_map_error_text)
        val mapErrorBtn =
            mapErrorContainer.findViewById<MCareButton>(R.id.fragment_eligibility_map_error_btn)
        mapErrorText.text = errorMsg
        mapErrorBtn.setTranslatedText("texts.inapp.ok")
        mapErrorBtn.setOnClickListener { v -> onMapErrorOkClick(v) }
    }

    /**
     * Undoes showMapError: hides the overlay and makes the map view clickable again.
     */
    private fun onMapErrorOkClick(view: View) {
        mapErrorContainer.setVisibility(View.GONE)
        mapFragment.view?.isClickable = true
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_MAP_ERROR_OK_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME)
        )
    }

    companion object {
        /**
         * The zoom for the fixed starting camera position in onMapReady.
         */
        private const val defaultZoom = 5.742108f
    }
}
