/*
 * Builds one shared instance on first use. On construction it takes the context from MPContext and
 * asks the Android LocationManager for an enabled, coarse, low-power, no-cost provider. The
 * latitude and longitude getters then read that provider's last known location. If there is no
 * context or no matching provider, the manager is left null and both getters return 0.0f.
 */
package com.dalnonex.mpulse.android.demographics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.dalnonex.mpulse.android.MPContext;
import com.dalnonex.mpulse.core.MPLog;

/**
 * Provides geo location capabilities to mPulse.
 */
public class MPGeoLocation {

	private static final String LOG_TAG = "MPGeoLocation";

	private static final Object s_sharedLockObject = new Object();
	private static MPGeoLocation s_geoLocationInstance = null;

	private LocationManager _locationManager;
	private String _locationProvider;
	private Location _location;


	private MPGeoLocation() {
		setupLocationManager();
	}

	/**
	 * Returns the shared <code>MPGeoLocation</code> instance.
	 */
	public static MPGeoLocation sharedInstance() {
		// Creation happens under the lock, so concurrent first calls build only one instance.
		synchronized (s_sharedLockObject) {
			if (s_geoLocationInstance == null) {
				s_geoLocationInstance = new MPGeoLocation();
			}
		}

		return s_geoLocationInstance;
	}

	/**
	 * Gets the current latitude of the device.
	 *
	 * @return The current latitude of the device.
	 */
	public float getLatitude() {
		if (_locationManager == null) {
			return 0.0f;
		}

		try {
			// The last known location is queried again on every call, so a latitude and a
			// longitude read one after the other may come from different fixes.
			_location = _locationManager.getLastKnownLocation(_locationProvider);
		} catch (SecurityException securityException) {
			MPLog.warn(LOG_TAG,
				"Unable to determine latitude, location information  not available. Error: "
					+ securityException.getMessage());
		}
		// After a SecurityException, _location still holds the fix stored by an earlier call, if
		// there was one, so that earlier value is returned.
		if (_location != null) {
			return (float) _location.getLatitude();
		} else {
			return 0.0f;
		}

	}

	/**
	 * Gets the current longitude of the device.
	 *
	 * @return The current longitude of the device.
	 */
	public float getLongitude() {
		if (_locationManager == null) {
			return 0.0f;
		}
		try {
			_location = _locationManager.getLastKnownLocation(_locationProvider);
		} catch (SecurityException securityException) {
			MPLog.warn(LOG_TAG,
				"Unable to determine longitude, location information  not available. Error: "
					+ securityException.getMessage());
		}
		if (_location != null) {
			return (float) _location.getLongitude();
		} else {
			return 0.0f;
		}
	}

	/**
	 * Sets the location manager that this instance needs to operate.
	 */
	private void setupLocationManager() {
		Context context = MPContext.sharedInstance().getContext();
		// Without a context, _locationManager stays null, and both getters short-circuit to 0.0f.
		if (context == null) {
			MPLog.warn(LOG_TAG,
				"Activity instance not available. MPGeoLocation instance cannot function without an Activity instance.");
			return;
		}

		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (_locationManager != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// The bearing and speed accuracy setters exist only from API level 9, so they are
			// skipped on older devices.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				criteria.setBearingAccuracy(Criteria.ACCURACY_LOW);
			}
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				criteria.setSpeedAccuracy(Criteria.ACCURACY_LOW);
			}
			criteria.setSpeedRequired(false);

			// Passing true limits the choice to enabled providers, so null means none match.
			// Clearing the manager then makes both getters return 0.0f.
			_locationProvider = _locationManager.getBestProvider(criteria, true);
			if (_locationProvider == null) {
				_locationManager = null;
			}
		}
	}
}
