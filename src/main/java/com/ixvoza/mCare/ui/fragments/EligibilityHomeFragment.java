/*
 * Shows a map where the user picks a point and sees which nearby addresses have coverage, then
 * moves on to street or floor search for the chosen address. The point comes from a device
 * location run (startLocationUpdates, onLocationChanged, timeout), a map tap or a marker drag, and
 * every route ends in showLocation. showLocation reverse geocodes the point and requests covered
 * addresses, and the two callbacks fill the address bar and draw the circle and markers.
 * formatAddress and formatInstallationAddress share the street, postal, door and building fields
 * that verifyAddressClickListener later packs into the next screen's bundle. The map only exists
 * after the permission callback inflates the map stub and onMapReady delivers the controller.
 */
package com.ixvoza.mCare.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent;
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.FtthAddressDetails;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.requests.FixedBuildingAddressRequest;
import com.ixvoza.mCare.model.requests.FixedEligibilityAddressesRequest;
import com.ixvoza.mCare.model.requests.GeocodingTask;
import com.ixvoza.mCare.model.requests.StreetListByPostalCodeRequest;
import com.ixvoza.mCare.model.responses.AddressRadiusResponse;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog.MCareDialogBuilder;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.PermissionGroup;
import com.ixvoza.mCare.ui.helpers.PermissionRequestAdapter;
import com.ixvoza.mCare.ui.helpers.PermissionUtils;
import com.ixvoza.mCare.ui.maps.CameraIdleListener;
import com.ixvoza.mCare.ui.maps.HeaderTitleProvider;
import com.ixvoza.mCare.ui.maps.LatLng2;
import com.ixvoza.mCare.ui.maps.MCareMapFragment;
import com.ixvoza.mCare.ui.maps.MapCallback;
import com.ixvoza.mCare.ui.maps.MapCircle;
import com.ixvoza.mCare.ui.maps.MapCircleOptions;
import com.ixvoza.mCare.ui.maps.MapClickListener;
import com.ixvoza.mCare.ui.maps.MapController;
import com.ixvoza.mCare.ui.maps.MapLoadedListener;
import com.ixvoza.mCare.ui.maps.MapLocationList;
import com.ixvoza.mCare.ui.maps.MapMarker;
import com.ixvoza.mCare.ui.maps.MapMarkerOptions;
import com.ixvoza.mCare.ui.maps.MapTouchListener;
import com.ixvoza.mCare.ui.maps.MapType;
import com.ixvoza.mCare.ui.maps.MarkerInteractionCallback;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.koin.java.KoinJavaComponent;

/**
 * map stays null until onMapReady, so showLocation and the map listeners below only work after the
 * controller has been delivered there.
 */
public class EligibilityHomeFragment extends EligibilityAbstractFragment implements MapCallback, MarkerInteractionCallback, HeaderTitleProvider, LocationListener {
    protected MCareTextView verifyCoverageText;
    protected MapController map;
    protected LinearLayout yourAddressContainer;
    protected MCareTextView yourAddressText;
    private ViewStub mapStub;
    /**
     * Point of the latest search, set by showLocation; the coverage circle is centred on it and
     * the eligibility request sends it as strings.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Latest device fix and its wall-clock time in ms; 0.0 means no fix yet, and
     * locateClickListener reuses a fix that is at most 15 s old.
     */
    private double lastLatitude = 0.0;
    private double lastLongitude = 0.0;
    private long lastLocationTime = 0;
    private LocationManager locationManager;
    /**
     * Provider states sampled in startLocationUpdates; gpsEnabled decides in onLocationChanged
     * whether to keep waiting for a fix within 10 m.
     */
    private boolean networkEnabled;
    private boolean gpsEnabled;
    /**
     * Set when the user drags a marker and reset at each start of location updates; while set, an
     * accurate fix does not re-run the search over the point the user chose.
     */
    private boolean cameraMovedByUser = false;
    /**
     * Whether a fix has already been searched during this location run; onLocationTimeout shows
     * the error only while it is still false.
     */
    private boolean searchedFromLocation = false;
    /**
     * True from a successful requestLocationUpdates until the timeout or view destruction; a fix
     * arriving while it is false only unregisters the listener.
     */
    private boolean locating = false;
    private LottieAnimationView loadingView;
    /**
     * Tasks of the most recent showLocation; each new call cancels the previous task before
     * replacing it.
     */
    private TaskFuture<List<Address>> geocodeTask;
    private ServiceCallTask<AddressRadiusResponse> fixedAddressTask;
    private Timer locationTimer;
    /**
     * Display text and address parts from the last formatAddress or formatInstallationAddress;
     * verifyAddressClickListener reads them to build the bundle and to choose between street
     * search and floor search.
     */
    private String currentAddress = null;
    private String street = null;
    private String postalCode = null;
    private String postalCodeExtension = null;
    private String municipality = null;
    private String door = null;
    private String buildingId = null;
    /**
     * Marker of the searched point, removed and recreated on each showLocation.
     */
    private MapMarker currentMarker = null;
    private MapMarker selectedMarker = null; //Required for the de-selection of previous selections while navigating between markers
    /**
     * Coverage circle from the last successful response, with its radius in meters as returned by
     * the service.
     */
    private MapCircle radiusCircle = null;
    private int radius = 0;
    /**
     * Markers drawn for the last response: the searched point at index 0, then covered addresses
     * in response order; null after startLocationUpdates clears the map.
     */
    private ArrayList<AddressEntry> addressEntries = null;
    /**
     * Static flag read once in inflateFooter to play the slide-from-left animation, then cleared
     * so the animation runs only for that entry.
     */
    public static boolean transitionPending;
    private final AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);
    private MCareButton satelliteButton;
    /**
     * The button's text colour is the toggle state: a click while it is blue switches to normal
     * map and black text, otherwise to satellite and blue text.
     */
    private View.OnClickListener satelliteToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            map.setMapType(MapType.SATELLITE);
            if(satelliteButton.getTextColors().getDefaultColor() == Color.BLUE) {
                satelliteButton.setTextColor(Color.BLACK);
                map.setMapType(MapType.NORMAL);
            } else {
                satelliteButton.setTextColor(Color.BLUE);
                map.setMapType(MapType.SATELLITE);
            }
        }
    };
    /**
     * Caps zoom at 20: whenever the camera settles closer than that, it zooms back out to 20.
     */
    CameraIdleListener cameraIdleListener = new CameraIdleListener() {
        @Override
        public void onCameraIdle() {
            if (map.getCameraState().getZoom() > 20f) {
                map.zoomTo(20f);
            }
        }
    };
    /**
     * Tapping the map searches the tapped point; clearing selectedMarker keeps onMarkerClick from
     * updating the icon of a marker that the next response removes.
     */
    MapClickListener mapClickListener = new MapClickListener() {
        @Override
        public void onMapClick(LatLng2 latLng) {
            errorContainer.setVisibility(View.GONE);
            selectedMarker = null;

            // The flag is passed as showLocation's reverseGeocode argument, so the tapped point is
            // also reverse geocoded for the address bar.
            boolean animateCamera = true;
            showLocation(latLng.getLatitude(), latLng.getLongitude(), animateCamera);
        }
    };
    /**
     * Called from inflateFooter after the views are bound, with either dialog answer or directly
     * when permission is already held; neither result nor the arrays are read, so the map is set
     * up in every case.
     */
    private PermissionRequestAdapter.PermissionResultCallback permissionCallback = new PermissionRequestAdapter.PermissionResultCallback() {

        @Override
        public void onResult(boolean result, PermissionGroup[] permissions, int[] grantResults) {

            // Initialize the map once the in-bound transition delay has passed
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The fragment may have been left before the delay elapsed
                    if (!isAdded())
                        return;

                    // Show the sticky area, hidden while the footer was inflated
                    stickyButtonHolder.setVisibility(View.VISIBLE);
                    // The map fragment is looked up right after the stub is inflated; once this
                    // fragment is its callback, the controller arrives later through onMapReady.
                    mapStub.inflate();
                    MCareMapFragment mcareMapFragment = (MCareMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_menu_eligibility_home_map);

                    if (mcareMapFragment != null) {
                        mcareMapFragment.setMapCallback(EligibilityHomeFragment.this);
                        mcareMapFragment.setMapTouchListener(mapTouchListener);
                    } else {
                        AppLogger.logError(LogCategory.UI, "Failed to replace map fragment.");
                    }
                }
            }, baseActivity.getResources().getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms));

            // These listeners are attached at once, not after the delay; the postal code button
            // stays disabled until onMapReady, so its handler cannot reach a null map before then.
            actualPostalCodeButton.setOnClickListener(locateClickListener);

            yourAddressContainer.setOnClickListener(verifyAddressClickListener);

            errorContainer.setOnClickListener(dismissClickListener);

        }

    };

    /**
     * Only the first geocoder result is used. formatAddress also overwrites the street and postal
     * fields and clears door and building id, so a verify tap after a reverse geocode takes the
     * street search path until a covered marker is clicked.
     */
    private TaskFuture.OnCompletedListener<List<Address>> reverseGeocodeCallback = new TaskFuture.OnCompletedListener<List<Address>>() {

        @Override
        public void onTaskCompleted(TaskFuture<List<Address>> future,
                @Nullable List<Address> result) {

            if (baseActivity.isFinishing())
                return;

            if (result != null && !result.isEmpty()) {
                Address address = result.get(0);
                currentAddress = formatAddress(address);
                AppLogger.logDebug(LogCategory.UI, "onReverseGeocodeFromCoordinates" + result.toString());
            } else {
                currentAddress = null;
            }

            // A successful reverse geocoding
            if (!StringUtils.isEmpty(currentAddress)) {

                yourAddressText.setText(currentAddress);
                // currentMarker was created by the showLocation call that started this task, so it
                // is non-null here; giving it the address as title ties the marker to the text in
                // the bar.
                currentMarker.setTitle(currentAddress);

                yourAddressContainer.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
            } else {

                // Unable to determine the address
                yourAddressContainer.setVisibility(View.GONE);

                // Without a usable address the bar is hidden and the error shown instead, so
                // verify cannot be tapped with empty fields from this search.
                errorText.setText(getText("eligibility.advanced.search.map.geocode.failed"));
                errorContainer.setVisibility(View.VISIBLE);
            }
        }

    };
    /** Callback handler for the fixed address response */
    private TaskFuture.OnCompletedListener<AddressRadiusResponse> fixedAddressCallback = new TaskFuture.OnCompletedListener<AddressRadiusResponse>() {

        @Override
        public void onTaskCompleted(TaskFuture<AddressRadiusResponse> future, @Nullable AddressRadiusResponse result) {

            // Skips a response that arrives after the screen is gone; hideLoading ends the spinner
            // that showLocation started, whether or not the request succeeded.
            if (!baseActivity.isFinishing() && isAdded()) {

                hideLoading();

                if(result != null && result.getStatusCodeEnum().isSuccess()) {

                    // The previous circle and markers are removed before the new set is built, so
                    // repeated searches do not stack overlays.
                    if (radiusCircle != null) {
                        map.removeCircle(radiusCircle);
                    }

                    if (addressEntries != null) {
                        for (AddressEntry entry : addressEntries) {
                            if (entry.marker != null)
                                map.removeMarker(entry.marker);
                        }
                    }

                    //
                    // Now add the centre points and coverage circle
                    //
                    addressEntries = new ArrayList<AddressEntry>(100);

                    // Add the current location first
                    AddressEntry current = new AddressEntry();
                    // The searched point goes in first, at index 0, built from the street and
                    // postal fields; onMarkerClick relies on this slot when the current marker
                    // itself is clicked.
                    current.marker = currentMarker;
                    current.address = new FtthAddressDetails();
                    current.address.setStreet(street);
                    current.address.setPostalCode(postalCode);
                    current.address.setPostalCodeExtension(postalCodeExtension);
                    addressEntries.add(current);

                    if(result.getStatusCodeEnum().isSuccess()) {

                        // The response contains a coverage radius in meters around the searched location
                        radius = result.getRadius();

                        // Centred on latitude and longitude, the same point sent with the request,
                        // using the radius in meters as given.
                        MapCircleOptions circleOptions =
                                new MapCircleOptions(
                                        new LatLng2(latitude, longitude),
                                        radius,
                                        getResources().getColor(R.color.COLOR_41333333),
                                        getResources().getColor(R.color.COLOR_28030404));

                        radiusCircle = map.addCircle(circleOptions);

                        //
                        // Move the map so that the whole coverage circle is shown once the map is loaded
                        //
                        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                        // Passing twice the radius as width and height puts each control point one
                        // radius from the centre, so the bounds enclose the circle; padding is 25
                        // dp converted to pixels.
                        final MapLocationList bounds = boundsAround(radiusCircle.getCenter(), (float) (radiusCircle.getRadius() * 2), (float) (radiusCircle.getRadius() * 2));
                        map.setOnMapLoadedListener(
                                new MapLoadedListener() {
                                    @Override
                                    public void onMapLoaded() {
                                        map.animateToBounds(bounds, padding);
                                    }
                                }
                        );

                        errorContainer.setVisibility(View.GONE);

                        // Each covered address becomes a marker titled with its installation
                        // address; onMarkerClick finds the entry again by that title, so two
                        // addresses with the same text resolve to the first one.
                        if(result.getAddresses() != null && result.getAddresses().size() > 0) {

                            for (FtthAddressDetails addressEntry : result.getAddresses()) {

                                if(addressEntry == null)
                                    continue;

                                double lat = Double.valueOf(addressEntry.getLatitude()).doubleValue();
                                double lng = Double.valueOf(addressEntry.getLongitude()).doubleValue();
                                String address = addressEntry.getInstallationAddress();

                                // Only statuses 1 and 2 are drawn, both with the same covered
                                // icon; any other value is logged and the address is left off the
                                // map and out of addressEntries.
                                int status = Integer.valueOf(addressEntry.getStatus());
                                if (status != 1 && status != 2) {
                                    // Inform the error parsing
                                    AppLogger.logError(LogCategory.UI, "Unknown status");
                                    continue;
                                }
                                MapMarkerOptions markerOptions = new MapMarkerOptions(new LatLng2(lat, lng), address, R.drawable.ic_eligibility_covered, 0.5f, 0.5f, false);
                                MapMarker marker = map.addMarker(markerOptions);
                                AddressEntry newEntry = new AddressEntry();
                                newEntry.address = addressEntry;
                                newEntry.marker = marker;
                                addressEntries.add(newEntry);
                            }
                        }

                        errorContainer.setVisibility(View.GONE);
                    }

                } else {

                    // Error
                    errorText.setText(getText("texts.error.getfixedeligibilityaddresses.default"));
                    errorContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Stops the enclosing scroll view from taking over the gesture, so dragging on the map pans it
     * instead of scrolling the page.
     */
    private MapTouchListener mapTouchListener = new MapTouchListener() {

        @Override
        public void onMapTouch() {

            scrollView.requestDisallowInterceptTouchEvent(true);
            errorContainer.setVisibility(View.GONE);
        }
    };
    /**
     * Reuses the last fix when both coordinates are non-zero and it is recent: a fix taken at time
     * t is reused until t + 15000 ms, after which a fresh location run starts.
     */
    private View.OnClickListener locateClickListener = new View.OnClickListener() {

        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View v) {

            errorContainer.setVisibility(View.GONE);
            long now = new Date().getTime();
            if (lastLatitude != 0.0 && lastLongitude != 0.0 && (lastLocationTime + 15000) >= now) {

                boolean animateCamera = true;
                showLocation(lastLatitude, lastLongitude, animateCamera);
                try {
                    // The cached fix has just been searched, so any listener still registered from
                    // an earlier run is removed.
                    locationManager.removeUpdates(EligibilityHomeFragment.this);
                } catch (SecurityException se) {
                    AppLogger.logErrorWithThrowable(LogCategory.MCARE, "onLocationChanged No Location Permissions", se);
                }
            } else {
                startLocationUpdates();
            }
        }
    };
    /**
     * Sends the next screen the address parts left by the last formatAddress or
     * formatInstallationAddress, plus the typed phone number.
     */
    private View.OnClickListener verifyAddressClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            eventTracker.trackScreenEvent(getScreenName(), "verify");

            analyticsTracker.trackClickOnly(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_VERIFY_ADDRESS_AT_CHECK_COVERAGE_ELIGIBILITY_HOME));

            // Show global loading
            baseActivity.showLoadingDialog();

            // Store the address attributes for the next step of the flow
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumberField.getText().toString());
            bundle.putString("address", street);
            bundle.putString("postalCode4", postalCode);
            bundle.putString("postalCode3", postalCodeExtension);
            bundle.putString("buildingId", buildingId);

            // Flow depends on whether the door and building id are known
            if (StringUtils.isEmpty(door) || StringUtils.isEmpty(buildingId)) {

                // Request Street list
                StreetListByPostalCodeRequest request = new StreetListByPostalCodeRequest(EligibilityHomeFragment.this);
                // Postal code is set even when empty; the extension and street are added only when
                // present.
                request.setPostalCode(postalCode);

                // Avoid null values in postal code extension and street
                if (!StringUtils.isEmpty(postalCodeExtension)) {
                    request.setPostalCodeExtension(postalCodeExtension);
                }

                if (!StringUtils.isEmpty(street)) {
                    request.setAddressDesc(street);
                }

                AppLogger.logDebug(LogCategory.UI, "EligibilityGetStreetListByPostalCodeRequest");

                // The request is submitted in the eligibility group before navigating; the next
                // screen receives only the bundle.
                TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ELIGIBILITY_GROUP);

                // Show the street search screen
                Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_STREET_SEARCH).navigateFragmentWithBundle(EligibilityHomeFragment.this, bundle);
            } else {

                // Request floors list
                FixedBuildingAddressRequest request = new FixedBuildingAddressRequest(EligibilityHomeFragment.this);
                request.setBuildingId(buildingId);
                AppLogger.logDebug(LogCategory.UI, "EligibilityGetFixedBuildingRequest");

                TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ELIGIBILITY_GROUP);

                // Add other fields to the data set
                bundle.putString("door", door);
                // Door and municipality are added only on the floor route, where
                // formatInstallationAddress stored them together with the building id.
                bundle.putString("city", municipality);

                // Show the floor search screen
                Link.fromLinkDescriptor(LinkDestination.ELIGIBILITY_FLOOR_SEARCH).navigateFragmentWithBundle(EligibilityHomeFragment.this, bundle);
            }
        }
    };
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            errorContainer.setVisibility(View.GONE);
        }
    };


    /**
     * Builds four control points east, west, north and south of center, each found by searching
     * for the degree offset whose distance from the centre, by Location.distanceBetween, is within
     * 1% of the target. The longitude offset is matched to half of heightMeters and the latitude
     * offsets to half of widthMeters; the only caller passes equal values. North and south are
     * searched separately, each on its own side.
     */
    public static MapLocationList boundsAround(@NonNull LatLng2 center, float widthMeters, float heightMeters) {
        final double centerLat = center.getLatitude();
        final double centerLng = center.getLongitude();
        final float halfWidth = widthMeters / 2.0f;
        final float halfHeight = heightMeters / 2.0f;
        MapLocationList latLngBoundsBuilder = new MapLocationList();
        float[] distance = new float[1];
        double tmp;
        boolean bounceBack;
        float delta;

        //
        // Find the longitude offset whose distance matches half the height
        //
        double lngb = 1d;
        double lnga = 0d;
        bounceBack = false;
        do {
            Location.distanceBetween(centerLat, centerLng, centerLat, centerLng + lngb, distance);

            if (distance[0] - halfHeight < 0f) {
                tmp = !bounceBack ? lngb * 2d : lngb + (lngb - lnga) / 2d;
                lnga = lngb;
                lngb = tmp;
            } else {
                lngb -= (lngb - lnga) / 2d;
                bounceBack = true;
            }
        } while (Math.abs(distance[0] - halfHeight) > halfHeight * 0.01f);

        // East and west control points
        latLngBoundsBuilder.addLocation(new LatLng2(centerLat, centerLng + lngb));
        latLngBoundsBuilder.addLocation(new LatLng2(centerLat, centerLng - lngb));

        //
        // Find the northward latitude offset whose distance matches half the width
        //
        double latb = 1d;
        double lata = 0d;
        bounceBack = false;
        do {
            Location.distanceBetween(centerLat, centerLng, centerLat + latb, centerLng, distance);

            if (distance[0] - halfWidth < 0f) {
                tmp = !bounceBack ? latb * 2d : latb + (latb - lata) / 2d;
                lata = latb;
                latb = tmp;
            } else {
                latb -= (latb - lata) / 2d;
                bounceBack = true;
            }
            // delta is computed here and reused as the tolerance of the south loop below.
            delta = halfWidth * 0.01f;
        } while (Math.abs(distance[0] - halfWidth) > delta);

        // North control point
        latLngBoundsBuilder.addLocation(new LatLng2(centerLat + latb, centerLng));

        //
        // Find the southward latitude offset whose distance matches half the width
        //
        double southb = 1d;
        double southa = 0d;
        bounceBack = false;
        do {
            Location.distanceBetween(centerLat, centerLng, centerLat - southb, centerLng, distance);

            if (distance[0] - halfWidth < 0f) {
                tmp = !bounceBack ? southb * 2d : southb + (southb - southa) / 2d;
                southa = southb;
                southb = tmp;
            } else {
                southb -= (southb - southa) / 2d;
                bounceBack = true;
            }
        } while (Math.abs(distance[0] - halfWidth) > delta);

        // South control point
        latLngBoundsBuilder.addLocation(new LatLng2(centerLat - southb, centerLng));

        return latLngBoundsBuilder;
    }

    /**
     * Returns {four-digit code, three-digit extension}, either possibly empty. Uses getPostalCode
     * when it is non-empty, otherwise the first address line that begins with a postal code.
     */
    public static String[] parsePostalCode(Address address) {

        String pc4 = "";
        String pc3 = "";
        String thoroughfare = address.getPostalCode();
        if (StringUtils.isEmpty(thoroughfare)) {

            // No postal code given, so check whether any address line has one
            Pattern p = Pattern.compile("^\\d{4}[- ]{0,1}\\d{3}");
            Pattern p2 = Pattern.compile("^\\d{4}");

            // Each line is tried first for the full 4+3 form, then for four digits alone; both
            // patterns are anchored to the start of the line, and the first line with either match
            // wins.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String addressLine = address.getAddressLine(i);
                Matcher m = p.matcher(addressLine);
                if (m.find()) {
                    thoroughfare = m.group(0);
                    break;
                } else {
                    m = p2.matcher(addressLine);
                    if (m.find()) {
                        thoroughfare = m.group(0);
                        break;
                    }
                }
            }
        }

        // Parse the postal code 4 + 3 digits postal code
        // Some postal codes are formed only by 4 digits
        if (thoroughfare != null) {

            // Slicing is by position: "1234-567" gives "1234" and "567", "1234" gives "1234" and
            // "", and "1234567", with no separator and only 7 characters, gives "1234" and "".
            if (thoroughfare.length() == 4)
                pc4 = thoroughfare; // Only 4 digits postal code
            else if (thoroughfare.length() > 4)
                pc4 = thoroughfare.substring(0, 4);

            if (thoroughfare.length() >= 8)
                pc3 = thoroughfare.substring(5, 8);
        }

        String[] retValue = { pc4, pc3 };

        return retValue;
    }

    /**
     * Paired with showLoading; the visibility check makes repeated calls harmless and stops the
     * infinite animation only while it is shown.
     */
    public void hideLoading() {

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * Runs on the UI thread through LocationTimeoutTask and locks the same monitor as
     * onLocationChanged. Updates are removed here and locating is cleared. The error container
     * shows whatever text errorText holds.
     */
    private void onLocationTimeout() {

        // Same lock as onLocationChanged, so a timeout cannot interleave with a fix being handled;
        // locationManager is set before the timer is scheduled, so it is non-null here.
        synchronized (locationManager) {

            // A location already searched is kept; the error is shown only when none was searched.
            if (!searchedFromLocation) {
                // Show errorText
                errorContainer.setVisibility(View.VISIBLE);

                hideLoading();
            }

            try {
                locationManager.removeUpdates(EligibilityHomeFragment.this);
            } catch (SecurityException se) {
                AppLogger.logErrorWithThrowable(LogCategory.MCARE, "onLocationTimeout No Location Permissions", se);
            }

            locating = false;

        }
    }

    /**
     * Moves the camera to zoom 15, replaces the current marker, optionally reverse geocodes, and
     * asks for covered addresses around the point; the spinner started here is stopped by
     * fixedAddressCallback.
     */
    private void showLocation(final double lat, final double lng, final boolean reverseGeocode) {

        showLoading();

        latitude = lat;
        longitude = lng;

        map.animateToLocationZoom(new LatLng2(lat, lng), 15.0f);

        //
        // Remove current marker and add new one
        //
        if (currentMarker != null)
            map.removeMarker(currentMarker);

        MapMarkerOptions markerOptions = new MapMarkerOptions(new LatLng2(lat, lng), getText("eligibility.home.marker.current"), R.drawable.ic_eligibility_current, 0.5f, 0.5f, true);
        currentMarker = map.addMarker(markerOptions);

        // Every caller in this class passes true, so the address bar is refreshed for each
        // searched point.
        if (reverseGeocode) {
            //
            // Reverse geocode the current location to know which address shall be dropped
            //
            if (geocodeTask != null)
                geocodeTask.cancel(true);

            // Uses the latitude and longitude just stored, the same point the eligibility request
            // below sends.
            GeocodingTask geocodingTask = new GeocodingTask(context,
                    latitude,
                    longitude);

            geocodeTask = TaskExecutor.getDefault().submitInGroup(geocodingTask, TaskGroup.ELIGIBILITY_GROUP);
            geocodeTask.setOnCompletedListener(reverseGeocodeCallback);
        }

        // Send request for eligibility addresses
        if (fixedAddressTask != null) {
            // Cancelling first leaves the field holding only the task for this point.
            fixedAddressTask.cancel(true);
        }

        FixedEligibilityAddressesRequest request = new FixedEligibilityAddressesRequest(EligibilityHomeFragment.this);
        request.setLatitude(Double.toString(latitude));
        request.setLongitude(Double.toString(longitude));

        fixedAddressTask = TaskExecutor.getDefault().submitRequestInGroup(request, TaskGroup.ELIGIBILITY_GROUP);
        fixedAddressTask.setOnCompletedListener(fixedAddressCallback);
    }

    /**
     * Starts the spinner only when it is hidden, so an ongoing animation is not restarted.
     */
    public void showLoading() {

        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
        }
    }

    /**
     * Clears every overlay from the previous search, checks that at least one provider is on,
     * registers for updates from both and arms a 30 s timeout. Returns false, with the
     * disabled-location message, when neither GPS nor network is enabled.
     */
    @SuppressLint("MissingPermission")
    private boolean startLocationUpdates() {

        // Do not search the location this time
        searchedFromLocation = false;

        // Reset the camera move state since this is considered to be the first move
        cameraMovedByUser = false;

        // Clearing all overlays here means the map shows nothing from an earlier search while the
        // new fix is awaited.
        if (currentMarker != null) {
            map.removeMarker(currentMarker);
        }

        if (radiusCircle != null) {
            map.removeCircle(radiusCircle);
        }

        if (addressEntries != null) {
            for (AddressEntry entry : addressEntries) {
                if (entry.marker != null)
                    map.removeMarker(entry.marker);
            }

            addressEntries = null;
        }

        //
        // Check if the GPS and or Network locations are enabled
        //
        LocationManager locationManagerCheck = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManagerCheck.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManagerCheck.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsEnabled || networkEnabled) {

            errorContainer.setVisibility(View.GONE);

            //
            // start listening for location updates
            //
            if (locationManager == null)
                locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);

            try {
                // Network updates have no minimum time or distance; GPS updates need at least 100
                // m of movement between fixes. locating is set only if both registrations succeed;
                // after a SecurityException it stays false, so any fix that still arrives just
                // removes the listener.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, EligibilityHomeFragment.this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, EligibilityHomeFragment.this);
                locating = true;
            } catch (SecurityException se) {
                AppLogger.logError(LogCategory.UI, "updateCurrentLocation - No Location Permissions");
            }

            // Set a timeout so as to not keep waiting for geo-location for too long
            if (locationTimer != null)
                locationTimer.cancel();
            locationTimer = new Timer();
            // A Timer cannot be rescheduled after cancel, so each start creates a new one; it
            // fires after 30 s unless an accurate location cancels it first.
            locationTimer.schedule(new LocationTimeoutTask(), 30000);

            // The spinner covers the wait for a fix; it is stopped by fixedAddressCallback after
            // the search or by onLocationTimeout when nothing was searched.
            showLoading();

            return true;
        } else {
            errorContainer.setVisibility(View.VISIBLE);
            errorText.setText(getText("eligibility.home.warning.location.disabled"));
            return false;
        }
    }

    /*
     * This function should only be called from the reverse geocode callback
     */
    public String formatAddress(Address address) {

        // Reset the address attributes. They will be set with the correct values
        // only if the result that we receive is formatted like we expect
        street = null;
        postalCode = null;
        postalCodeExtension = null;
        door = null;
        municipality = null;
        buildingId = null;

        // The field street keeps only the raw thoroughfare, null when absent, while the local
        // variable of the same name builds the display text; door, municipality and buildingId
        // stay null after this method.
        String street = address.getThoroughfare();
        this.street = street;
        if (StringUtils.isEmpty(street))
            street = "";

        // Check door number
        if (!StringUtils.isEmpty(address.getSubThoroughfare())) {
            // The house number joins the street with a comma, or stands alone when there is no
            // street.
            if (!street.isEmpty())
                street = street + ", ";
            street = street + address.getSubThoroughfare();
        }

        // Find and parse the postal code
        String[] postalCodeStr = EligibilityHomeFragment.parsePostalCode(address);

        // Example: thoroughfare "Rua A", sub-thoroughfare "5" and postal code "1234-567" give "Rua
        // A, 5, 1234-567"; the postal fields are set only when a four-digit part was found.
        if (!StringUtils.isEmpty(postalCodeStr[0])) {
            if (!StringUtils.isEmpty(street))
                street = street + ", ";
            street = street + postalCodeStr[0];

            if (!StringUtils.isEmpty(postalCodeStr[1]))
                street = street + "-" + postalCodeStr[1];

            postalCode = postalCodeStr[0];
            postalCodeExtension = postalCodeStr[1];
        }

        return street;
    }

    /**
     * Formats an installation address for display and stores its attributes.
     *
     * @param installationAddress
     *            the installation address to be formatted
     * @return the formatted address
     */
    public String formatInstallationAddress(FtthAddressDetails installationAddress) {

        // Reset the address attributes. They will be set with the correct values
        // only if the result that we receive is formatted like we expect
        street = null;
        postalCode = null;
        postalCodeExtension = null;
        door = null;
        municipality = null;
        buildingId = null;

        String location = "";

        // Street type and street are joined with nothing between them, and this.street keeps that
        // combined text, which the bundle later sends as the address.
        if (!StringUtils.isEmpty(installationAddress.getStreetType()))
            location += installationAddress.getStreetType();

        if (!StringUtils.isEmpty(installationAddress.getStreet())) {
            location += installationAddress.getStreet();
            this.street = location;
        }

        // Door, building id and municipality are stored only when both building id and door are
        // present, which sends verifyAddressClickListener to floor search; the door is then
        // appended after a space.
        if(!StringUtils.isEmpty(installationAddress.getBuildingId()) && !StringUtils.isEmpty(installationAddress.getDoor())) {
            this.buildingId = installationAddress.getBuildingId();
            this.door = installationAddress.getDoor();
            this.municipality = installationAddress.getMunicipality();
            location += " " + this.door;
        }

        // Example: type "Rua ", street "B", building "X1", door "7", postal code "1234" and
        // extension "567" give "Rua B 7, 1234-567".
        if (!StringUtils.isEmpty(installationAddress.getPostalCode())) {
            if (!StringUtils.isEmpty(location))
                location += ", ";
            postalCode = installationAddress.getPostalCode();
            location += postalCode;

            if (!StringUtils.isEmpty(installationAddress.getPostalCodeExtension())) {
                postalCodeExtension = installationAddress.getPostalCodeExtension();
                location += "-" + postalCodeExtension;
            }
        }

        return location;
    }

    @Override
    protected void inflateFooter(LayoutInflater inflater, RecyclerScrollView view, @Nullable Bundle savedData) {

        // The parent inflates the shared views (error, sticky buttons, phone field) used below, so
        // it must run first.
        super.inflateFooter(inflater, view, savedData);

        // Track the current page
        trackPageState(new Pair<>(OmnitureKey.TRACK_STATE, "offers and extras - tv net voz - eligibility"));

        // Set up the background image
        Session session = Session.getInstance();
        applyWallpaper();

        if (session.getLoginStatus() == UserSession.SessionStatus.LOGGED_IN) {
            // Pre-fill phone number with user's number
            phoneNumberField.setText(session.getMsisdn());
        }

        // Inflated into resultsContainer, then the address bar, map stub and spinner are looked up
        // from it before permissionCallback runs, because that callback attaches listeners to
        // these views.
        resultsContainer = (LinearLayout) inflater.inflate(R.layout.fragment_eligibility_home, resultsContainer, true);

        yourAddressContainer = (LinearLayout) resultsContainer.findViewById(R.id.fragment_menu_eligibility_home_your_address_container);
        subtitle = (MCareTextView) yourAddressContainer.findViewById(R.id.fragment_menu_eligibility_home_your_address_label);
        yourAddressText = (MCareTextView) yourAddressContainer.findViewById(R.id.fragment_menu_eligibility_home_your_address_text);
        verifyCoverageText = (MCareTextView) yourAddressContainer.findViewById(R.id.fragment_menu_eligibility_home_your_address_verify_coverage);

        mapStub = (ViewStub) resultsContainer.findViewById(R.id.fragment_menu_eligibility_home_map_stub);

        loadingView = (LottieAnimationView) resultsContainer.findViewById(R.id.fragment_menu_eligibility_home_loading_view);
        loadingView.setAnimation("spinner/vf_spinner_red_large_300.json");
        loadingView.setRepeatCount(LottieDrawable.INFINITE);
        // The spinner is set to loop forever and starts hidden; showLoading and hideLoading toggle
        // it.
        loadingView.setVisibility(View.GONE);

        // Hide the bottom container
        scrollView.findViewByRowViewId(R.id.fillParentView).setVisibility(View.GONE);

        // Slide in from the left when requested
        if (transitionPending) {
            // Consumes the static flag so the slide animation plays only once per request.
            baseActivity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            transitionPending = false;
        }

        // Initialize map and check for fine location

        if (!PermissionUtils.isGranted(context, PermissionGroup.ACCESS_FOREGROUND_LOCATION)) {
            // asking fine location related permissions
            new MCareDialogBuilder(baseActivity)
                    .setCancelable(false)
                    .setTitle(session.getStringOrResource("texts.permissions.dialog.title", R.string.texts_permissions_dialog_title))
                    .setMessage(session.getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
                    .setPositiveButton(session.getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The map is set up first, then the app's details screen in system
                            // settings is opened so location permission can be granted there.
                            dialog.dismiss();
                            permissionCallback.onResult(true, null, null);
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", appInfo.getPackageName(), null);
                            i.setData(uri);
                            startActivityForResult(i, 678);
                        }
                    })
                    .setNegativeButton(session.getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining still sets up the map; only the location requests fail
                            // later and are logged.
                            permissionCallback.onResult(false, null, null);
                        }
                    })
                    .create()
                    .show();
        } else {
            permissionCallback.onResult(true, null, null);
        }

        Menu menu;
        if ((menu = session.findMenuByTitle(LinkDestination.ELIGIBILITY_HOME.getLabel())) != null) {
            title.setText(getText(menu.getTitleKey()));
        }

        // Stays disabled until onMapReady re-enables it, since its click handler drives the map.
        actualPostalCodeButton.setEnabled(false);

        // Hidden here and shown again by the delayed runnable in permissionCallback, once the map
        // stub is inflated.
        stickyButtonHolder.setVisibility(View.GONE);
        dataPolicyContainer.setVisibility(View.VISIBLE);

        subtitle.setText(getText("eligibility.advanced.search.title"));

        String searchVerifyCoverage = getText("eligibility.advanced.search.manual.search.button");
        SpannableString spannableVerifyCoverage = new SpannableString(searchVerifyCoverage);
        // The underline spans the whole text from index 0 to its length.
        spannableVerifyCoverage.setSpan(new UnderlineSpan(), 0, spannableVerifyCoverage.length(), 0);
        verifyCoverageText.setText(spannableVerifyCoverage);

        // Initialize the satellite toggle button
        satelliteButton = (MCareButton) view.findViewByRowViewId(R.id.map_view_satellite);
        // The button stays hidden unless onMapReady finds a map type that supports satellite view.
        satelliteButton.setOnClickListener(satelliteToggleListener);

        AnalyticsTracker2 tracker = analyticsTracker;
        ScreenEvent event = ScreenEvent.PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_HOME;
        tracker.trackScreen(tracker.createScreenContextFromEvent(event), this);
    }

    @Override
    public void onMapReady(@NonNull MapController mapController) {

        // From here on map is non-null; the marker and drag listeners route back into this
        // fragment's callbacks.
        this.map = mapController;
        map.setMyLocationEnabled(false);
        map.setIndoorEnabled(false);
        map.setOnMarkerClickListener((EligibilityHomeFragment) this);
        map.setOnMarkerDragListener((EligibilityHomeFragment) this);
        map.setOnMapClickListener(mapClickListener);
        map.setOnCameraIdleListener(cameraIdleListener);


        // Initial camera position: the center of Portugal
        LatLng2 latLng = new LatLng2(39.6761816490522,-7.986643463373184);
        // Zoom 5.74 with no tilt or bearing shows the wide starting area until the first search
        // moves the camera.
        float zoom = 5.742108f;
        float tilt = 0.0f;
        float bearing = 0.0f;

        map.moveCamera(latLng,zoom,tilt,bearing);

        //
        // Disable the map UI controls
        //
        map.setCompassEnabled(false);
        map.setZoomControlsEnabled(false);
        map.setMapToolbarEnabled(false);
        map.setRotateGesturesEnabled(false);

        // The location run starts only now, because startLocationUpdates and the searches it
        // triggers work through map.
        startLocationUpdates();

        //Lastly Re-activate the postal code button
        actualPostalCodeButton.setEnabled(true);

        // The satellite toggle only appears when isGoogleMap reports true; otherwise it keeps its
        // layout visibility.
        if(map.isGoogleMap()){
            satelliteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zooms out to 15.5 when the user starts dragging while closer than that, so there is room to
     * drag; closer zoom levels are left unchanged.
     */
    @Override
    public void onMarkerDragStart(MapMarker marker) {

        // Center map, in case the zoom is not in default 15
        if (currentMarker != null) {
            if (map.getCameraState().getZoom() > 15.5f) {
                map.animateToLocationZoom(currentMarker.getPosition(), 15.5f);
            }
        }
    }

    /**
     * Centres on the clicked marker, restores the covered icon of the previous selection, and
     * fills the address bar from the matching entry. Always returns true, also when no entry
     * matches.
     */
    @Override
    public boolean onMarkerClick(MapMarker marker) {

        //First center on the selected marker

        map.animateToLocation(marker.getPosition());

        // The current marker never received the selected icon, so it is not reset.
        if (selectedMarker != null && !selectedMarker.equals(currentMarker)) {
            map.updateMarkerIcon(selectedMarker, R.drawable.ic_eligibility_covered);
        }

        // index stays 0 for the current marker, picking the entry built from the searched point;
        // for a covered marker the loop leaves it at the position of the entry whose title
        // matches.
        int index = 0;

        // Show the address bar only if it is a covered address item. Do not show it for current location
        if (!marker.equals(currentMarker)) {
            FtthAddressDetails currentAddress = null;
            map.updateMarkerIcon(marker, R.drawable.ic_eligibility_selected);

            //Fetch index for selected mapMarker
            String selectedMarkerTitle = marker.getTitle();
            for (AddressEntry entry : addressEntries){
                if(entry.address != null && !StringUtils.isEmpty(entry.address.getInstallationAddress())) {
                    if (entry.address.getInstallationAddress().equals(selectedMarkerTitle)) {
                        currentAddress = entry.address;
                        break;
                    }
                }
                index++;
            }
            if (currentAddress == null) {
                AppLogger.logError(LogCategory.UI, "Address entry not found.");
                return true;
            }
        }

        if (addressEntries != null && !addressEntries.isEmpty()) {

            // formatInstallationAddress also resets and refills the street, postal, door and
            // building fields, so the verify route follows the last clicked marker.
            FtthAddressDetails address = addressEntries.get(index).address;
            if(address != null)
                currentAddress = formatInstallationAddress(address);
            else
                currentAddress = "";

            // Show the address bar only if an address is available
            if (!StringUtils.isEmpty(currentAddress)) {
                yourAddressText.setText(currentAddress);
                yourAddressContainer.setVisibility(View.VISIBLE);
            } else {
                yourAddressContainer.setVisibility(View.GONE);
            }
        } else {
            yourAddressContainer.setVisibility(View.GONE);
        }

        // Remembered so the next click can restore this marker's covered icon.
        selectedMarker = marker;
        return true;
    }

    @Override
    public void onMarkerDrag(MapMarker marker) {
        // Do nothing
    }

    @Override
    public void onMarkerDragEnd(MapMarker marker) {
        // A drag counts as a move by the user, so a later accurate fix will not pull the search
        // back to the device position.
        cameraMovedByUser = true;
        LatLng2 location = marker.getPosition();
        showLocation(location.getLatitude(), location.getLongitude(), true);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onLocationChanged(Location location) {

        // Same lock as onLocationTimeout, so a fix and the timeout are handled one at a time.
        synchronized (locationManager) {

            // Only an accurate reading cancels the timeout, so the listener stays registered
            // until one arrives or the timeout clears locating.

            if (locating) {

                lastLatitude = location.getLatitude();
                lastLongitude = location.getLongitude();
                lastLocationTime = new Date().getTime();
                // Examples: network only means every fix is searched; with GPS on, the first fix
                // is searched and later ones only when accurate; after a drag, a fix is not
                // searched here.
                if (!gpsEnabled || (!cameraMovedByUser && !searchedFromLocation)) {
                    // Search this location right away; with GPS enabled only for the first
                    // location, while waiting for a more accurate one.
                    searchedFromLocation = true;
                    boolean animateCamera = true;
                    showLocation(lastLatitude, lastLongitude, animateCamera);
                }

                // With GPS enabled, a fix worse than 10 m keeps the listener running; network-only
                // fixes are accepted at any accuracy.
                boolean badAccuracy = (gpsEnabled && location.getAccuracy() > 10);

                if (!badAccuracy) {
                    // If we will not get a better location, we must stop updates
                    locationTimer.cancel();
                    // purge drops the cancelled timeout task from the timer's queue.
                    locationTimer.purge();
                    try {
                        locationManager.removeUpdates(EligibilityHomeFragment.this);
                    } catch (SecurityException se) {
                        AppLogger.logErrorWithThrowable(LogCategory.MCARE, "onLocationChanged No Location Permissions", se);
                    }

                    // If user has not moved the camera, we do the search. If he has moved it, than we do
                    // not perform any search yet.
                    if (!cameraMovedByUser) {
                        boolean animateCamera = true;
                        showLocation(lastLatitude, lastLongitude, animateCamera);
                    }
                }
            } else {

                // Finish updates
                try {
                    locationManager.removeUpdates(EligibilityHomeFragment.this);
                } catch (SecurityException se) {
                    AppLogger.logErrorWithThrowable(LogCategory.MCARE, "onLocationChanged No Location Permissions", se);
                }
            }
        }
    }

    /**
     * Provider status callbacks are required by LocationListener and have no effect here; a
     * provider turned off during a run surfaces only through the timeout.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public String getScreenName() {

        // Used as the screen name when the verify tap is tracked.
        return ("eligibility");
    }

    @Override
    public void onResume() {

        // The parent's resume runs first; the soft-input mode is then reapplied on each resume.
        super.onResume();

        // Keep the soft keyboard hidden
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStop() {

        // Cancelling the timer means no timeout fires while stopped; location updates stay
        // registered until onDestroyView or an accurate fix.
        super.onStop();

        if (locationTimer != null)
            locationTimer.cancel();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Location updates belong to this view's search and end with it.
        if (locationManager != null) {
            // locating is cleared first, so a fix that is already in flight only removes the
            // listener.
            locating = false;
            try {
                locationManager.removeUpdates(EligibilityHomeFragment.this);
            } catch (SecurityException se) {
                AppLogger.logErrorWithThrowable(LogCategory.MCARE, "onDestroyView No Location Permissions", se);
            }
        }
    }

    /**
     * Pairs a map marker with its address so a marker click can be resolved to address details;
     * the searched point uses the same shape at index 0.
     */
    private static class AddressEntry {
        MapMarker marker = null;
        FtthAddressDetails address = null;
    }

    /**
     * Timer tasks run on the timer's own thread, so the timeout is posted to the UI thread before
     * it touches views.
     */
    private class LocationTimeoutTask extends TimerTask {

        @Override
        public void run() {

            baseActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    onLocationTimeout();
                }
            });
        }
    }
}
