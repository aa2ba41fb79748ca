package com.dalnonex.mpulse.android.intercept;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.network.MPNetworkErrorType;
import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.collection.MPBeaconCollector;
import com.dalnonex.mpulse.core.collection.events.MPBeaconCollectorEventListener;
import com.dalnonex.mpulse.core.collection.events.MPBeaconCollectorEventObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.a.b.a.g_2;
import org.apache.a.m;
import org.apache.a.p;
import org.apache.a.r;

/**
 * MPInterceptDelegate is internal framework class that handles complexities around
 * triagging network requests from external source.
 */
@SuppressWarnings("deprecation")
public class MPInterceptDelegate implements MPBeaconCollectorEventListener {

	private static final String LOG_TAG = "MPInterceptDelegate";

	private static final Object sharedLockObject = new Object();
	private static MPInterceptDelegate httpConnectionDelegateInstance = null;

	/**
	 * Beacons for connections already processed with a non-error response, keyed by connection.
	 */
	private Map<Object, MPApiNetworkRequestBeacon> _beacons;
	/**
	 * Beacons started by obtainBeacon that have not been ended yet.
	 */
	private Map<Object, MPApiNetworkRequestBeacon> _unfinishedBeacons;
	/**
	 * Keys handed to removeBeacon, with the time of removal. WeakHashMap is not thread-safe, so
	 * every access holds sharedLockObject. Weak keys let finished connections be
	 * garbage-collected.
	 */
	private WeakHashMap<Object, Long> _sentBeacons;
	/**
	 * Maps each old key passed to switchKeyForUnfinishedBeacon to its new key.
	 */
	private Map<Object, Object> _switchedUnfinishedKeys;
	private long _connectionConsumedTimeout;

	/**
	 * Instantiates a new HTTP connection delegate.
	 */
	private MPInterceptDelegate() {
		_beacons = new ConcurrentHashMap<Object, MPApiNetworkRequestBeacon>();
		_unfinishedBeacons = new ConcurrentHashMap<Object, MPApiNetworkRequestBeacon>();
		_sentBeacons = new WeakHashMap<Object, Long>();
		_switchedUnfinishedKeys = new WeakHashMap<>();
		// 120000 ms is two minutes.
		_connectionConsumedTimeout = 120000;
		MPBeaconCollector.sharedInstance().addEventListener(this);
	}

	/**
	 * Clears all information in the delegate.
	 */
	private void reset() {
		synchronized (sharedLockObject) {
			_beacons.clear();
			_unfinishedBeacons.clear();
			_sentBeacons.clear();
			_switchedUnfinishedKeys.clear();
		}
	}

	/**
	 * Get the shared instance of the delegate that tracks network beacons.
	 *
	 * @return The shared instance.
	 */
	public static MPInterceptDelegate sharedInstance() {

		synchronized (sharedLockObject) {
			if (httpConnectionDelegateInstance == null) {
				httpConnectionDelegateInstance = new MPInterceptDelegate();
			}

			return httpConnectionDelegateInstance;
		}
	}

	/**
	 * Clears the current shared instance, a subsequent call to
	 * sharedInstance will start with a pristine instance.
	 */
	public static void dispose() {
		synchronized (sharedLockObject) {
			if (httpConnectionDelegateInstance != null) {
				httpConnectionDelegateInstance.reset();
			}

			// The next sharedInstance call builds a fresh instance.
			httpConnectionDelegateInstance = null;
		}
	}

	/**
	 * Adds a beacon for connection
	 *
	 * @param key      The key (connection) associated with the beacon.
	 * @param beacon   The beacon to add.
	 */
	public void addBeacon(Object key, MPApiNetworkRequestBeacon beacon) {
		synchronized (sharedLockObject) {
			_beacons.put(key, beacon);
		}
	}

	public void addUnfinishedBeacon(Object key, MPApiNetworkRequestBeacon beacon) {
		synchronized (sharedLockObject) {
			_unfinishedBeacons.put(key, beacon);
		}
	}

	/**
	 * Removes a beacon from delegate collections.
	 *
	 * @param key The key (connection) associated with the beacon.
	 */
	public void removeBeacon(Object key) {
		synchronized (sharedLockObject) {
			_beacons.remove(key);

			// Marks the key as sent. obtainBeacon then returns null for it until the sweep in
			// removeUnfinishedBeacon drops the mark after the timeout.
			_sentBeacons.put(key, System.currentTimeMillis());
		}
	}

	/**
	 * Matches by identity. Each hit goes through removeBeacon(key), so it is also marked sent.
	 * Removing while iterating a ConcurrentHashMap is allowed.
	 */
	private void removeBeacon(MPApiNetworkRequestBeacon beaconToRemove) {
		for (Map.Entry<Object, MPApiNetworkRequestBeacon> mapEntry : _beacons.entrySet()) {
			if (mapEntry.getValue() == beaconToRemove) {
				MPLog.debug(LOG_TAG, "Found beacon list of beacons, removing...");
				removeBeacon(mapEntry.getKey());
			}
		}
	}

	/**
	 * Removes an un-finished beacon from delegate collections.
	 *
	 * @param key The key (connection) associated with the beacon.
	 */
	public void removeUnfinishedBeacon(Object key) {
		synchronized (sharedLockObject) {
			_unfinishedBeacons.remove(key);
		}
	}

	/**
	 * Runs for every added API beacon. It drops that beacon, flushes unfinished beacons older than
	 * the timeout that are not yet in the collector, and expires old sent marks.
	 */
	private void removeUnfinishedBeacon(MPApiNetworkRequestBeacon beacon) {
		MPLog.debug(LOG_TAG, "Current size of unfinished Beacons collection: " + _unfinishedBeacons.size());
		for (Map.Entry<Object, MPApiNetworkRequestBeacon> mapEntry : _unfinishedBeacons.entrySet()) {
			MPApiNetworkRequestBeacon beaconEntry = mapEntry.getValue();
			// For example, with the 120000 ms timeout, a beacon started 130000 ms ago qualifies
			// for flushing.
			long timeDelta = System.currentTimeMillis() - beaconEntry.getTimestamp().getTime();
			MPLog.debug(LOG_TAG, "Time delta since timestamp for current beacon: " + timeDelta);
			if (beaconEntry == beacon) {
				//The recently added beacon needs to be removed from the unfinished collection as it now has endtime set
				//and will be reported
				MPLog.debug(LOG_TAG, "Removing recently added beacon from unfinished beacon list: " + beacon);
				_unfinishedBeacons.remove(mapEntry.getKey());
			} else if (timeDelta > getConnectionConsumedTimeout() && !beaconEntry.addedToCollector()) {

				MPLog.debug(LOG_TAG,
					"Found beacon that has not been added to the collector but is beyond the timer: " +
						beacon);

				// The entry is removed before the beacon is ended. Ending it adds it to the
				// collector, and a nested beaconAdded pass must not find it again.
				_unfinishedBeacons.remove(mapEntry.getKey());
				// Keys are connection objects, so the response code is read from the key itself.
				int responseCode = MPInterceptDelegate.getResponseCode(mapEntry.getKey());
				MPLog.debug(LOG_TAG,
					"Found following for the responseCode in the unconsumed connection: " + responseCode);
				if (isErrorResponseCode(responseCode)) {
					String responseMessage = getNetworkErrorReasonPhrase(mapEntry.getKey());
					beaconEntry.setNetworkError((short) responseCode, responseMessage != null ?
						responseMessage : "");
				} else {
					// The reset only takes effect if the beacon was never reset before. The beacon
					// is then reported with zero bytes.
					beaconEntry.resetTimestamp();
					//add beacon to collector so it is immediately flushed
					beaconEntry.endRequestWithBytes(0);
				}
			}
		}
		synchronized (sharedLockObject) {
			// Expired entries must be removed through the iterator. Removing them from the map
			// during iteration would throw ConcurrentModificationException.
			Iterator<Map.Entry<Object, Long>> iterator = _sentBeacons.entrySet().iterator();
			while (iterator.hasNext()) {

				Map.Entry<Object, Long> entry = iterator.next();
				long timeDelta = System.currentTimeMillis() - entry.getValue().longValue();
				if (timeDelta > getConnectionConsumedTimeout()) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Gets a beacon associated with the passed in key, if it is available.
	 *
	 * @param key The key (connection) associated with the beacon.
	 */
	public MPApiNetworkRequestBeacon getBeaconForKey(Object key) {

		synchronized (sharedLockObject) {
			return _beacons.get(key);
		}
	}

	/**
	 * Gets the duration to wait before sending an unfinished beacon.
	 *
	 * @return The interval (in milliseconds).
	 */
	public long getConnectionConsumedTimeout() {
		synchronized (sharedLockObject) {
			return _connectionConsumedTimeout;
		}
	}

	/**
	 * Set the duration to wait before sending an unfinished beacon.
	 *
	 * @param connectionConsumedTimeout The interval (in milliseconds).
	 */
	public void setConnectionConsumedTimeout(long connectionConsumedTimeout) {
		synchronized (sharedLockObject) {
			_connectionConsumedTimeout = connectionConsumedTimeout;
		}
	}

	/**
	 * Has beacon been sent
	 *
	 * @param key The key (connection) associated with the beacon.
	 */
	public boolean beaconHasBeenSent(Object key) {
		synchronized (sharedLockObject) {
			return _sentBeacons.containsKey(key);
		}
	}

	/**
	 * Gets the unfinished beacon associated with the passed in key, if it is available.
	 *
	 * @param key The key (connection) associated with the beacon.
	 */
	public MPApiNetworkRequestBeacon getUnfinishedBeaconForKey(Object key) {
		synchronized (sharedLockObject) {
			return _unfinishedBeacons.get(key);
		}
	}

	/**
	 * Check if an unfinished beacon currently exists.
	 *
	 * @param key The key (connection) associated with the beacon.
	 */
	public boolean hasUnfinishedBeacon(Object key) {
		return _unfinishedBeacons.containsKey(key);
	}

	public void switchKeyForBeacon(Object oldKey, Object newKey) {
		synchronized (sharedLockObject) {
			// The beacon moves only when the new key is free. If both keys hold one, the new key's
			// beacon wins. If the old key holds none, nothing changes.
			if (_beacons.containsKey(oldKey) && !_beacons.containsKey(newKey)) {
				MPLog.debug(LOG_TAG, "SwitchKey[" + oldKey.getClass() + "->" + newKey.getClass() + "] on beacon");
				_beacons.put(newKey, _beacons.remove(oldKey));
			} else if (_beacons.containsKey(newKey) && _beacons.containsKey(oldKey)) {
				MPLog.debug(LOG_TAG, "SwitchKey: New key: " + newKey +
					", already has a beacon in the map. Removing old key: " + oldKey);
				_beacons.remove(oldKey);
			}
		}
	}

	public void switchKeyForUnfinishedBeacon(Object oldKey, Object newKey) {
		synchronized (sharedLockObject) {
			if (_unfinishedBeacons.containsKey(oldKey) && !_unfinishedBeacons.containsKey(newKey)) {
				MPLog.debug(LOG_TAG, "SwitchKey[" + oldKey.getClass() + "->" + newKey.getClass() + "] on unfinished Beacon");
				_unfinishedBeacons.put(newKey, _unfinishedBeacons.remove(oldKey));
			} else if (_unfinishedBeacons.containsKey(newKey) && _unfinishedBeacons.containsKey(oldKey)) {
				MPLog.debug(LOG_TAG, "SwitchKey: New key: " + newKey +
					", already has an unfinished beacon in the map. Removing old key: " + oldKey);
				_unfinishedBeacons.remove(oldKey);
			}

			// Recorded even when no beacon moved, so hasSwitchedUnfinishedKey is true after any
			// switch call.
			_switchedUnfinishedKeys.put(oldKey, newKey);
		}
	}

	public boolean hasSwitchedUnfinishedKey(Object oldKey) {
		synchronized (sharedLockObject) {
			return _switchedUnfinishedKeys.get(oldKey) != null;
		}
	}

	public Object getSwitchedUnfinishedKey(Object oldKey) {
		synchronized (sharedLockObject) {
			return _switchedUnfinishedKeys.get(oldKey);
		}
	}

	/*
	 * OkHttp methods
	 */

	/**
	 * Gets the URL from the open call.
	 *
	 * @param paramList All of the parameters in the open call.
	 */
	public static URL getUrlFromOkHttpClientOpenArgs(Object[] paramList) {
		// Returns null unless the first argument is a URL.
		if (paramList != null && paramList.length > 0 && paramList[0] instanceof URL) {
			MPLog.debug(LOG_TAG, "Found URL: " + paramList[0] + "as first and only argument.");
			return (URL) paramList[0];
		} else {
			MPLog.debug(LOG_TAG,
				"Returns null if the open call was done with no args even if the signature was java.net.URL. This should not happen!");
			return null;
		}
	}

	/**
	 * Two argument shapes are recognized. Anything else, or a malformed result, gives null.
	 */
	public static URL getUrlFromHttpClientExecuteArgs(Object[] paramList) {
		if (paramList != null && paramList.length > 0) {
			if (paramList[0] instanceof g_2) {
				//uri request, easy
				g_2 jHttpUriRequest = (g_2) paramList[0];
				try {
					return jHttpUriRequest.h().toURL();
				} catch (MalformedURLException urlEx) {
					MPLog.debug(LOG_TAG, "Unable to extract the URL from HttpUriRequest", urlEx);
				}
			} else if (paramList.length > 1 && paramList[0] instanceof m && paramList[1] instanceof p) {
				m jHttpHost = (m) paramList[0];
				p jHttpRequest = (p) paramList[1];

				//create a URL
				try {
					return new URL(jHttpRequest.c().a().toLowerCase(), jHttpHost.a(), jHttpHost.b(),
						jHttpRequest.g().c());
				} catch (MalformedURLException e) {
					MPLog.debug(LOG_TAG, "Unable to extract the URL from HttpHost/HttpRequest", e);
				}
			} else {
				MPLog.debug(LOG_TAG, "Unable to extract the URL, execute's arguments not recognized : " + paramList);
			}
		}

		return null;
	}


	/*
	 * Network helper methods
	 */

	/**
	 * Gets the response code for the current connection.
	 *
	 * @param connection The connection to check.
	 */
	public static int getResponseCode(Object connection) {

		//get response code via apache clients if applicable
		if (connection instanceof r) {
			r response = (r) connection;
			if (response.a() != null) {
				return response.a().b();
			}
		}

		if (connection instanceof HttpURLConnection) {
			HttpURLConnection httpConnectionObject = (HttpURLConnection) connection;

			try {
				// HttpURLConnection.getResponseCode connects if needed, so this call can do
				// network I/O.
				return httpConnectionObject.getResponseCode();
			} catch (UnknownHostException exception) {
				exception.printStackTrace();
				return MPNetworkErrorType.CONNECTION_NETWORK_UNREACHABLE_EXCEPTION.getErrorCode();
			} catch (SocketTimeoutException exception) {
				MPLog.debug(LOG_TAG, "Host did not respond in time. Socket timed out");
				exception.printStackTrace();
				return MPNetworkErrorType.CONNECTION_NETWORK_UNREACHABLE_EXCEPTION.getErrorCode();
			} catch (IOException exception) {

				MPLog.debug(LOG_TAG, "Unable to read HTTP code (this exception should not happen)");
				exception.printStackTrace();
				String errorMsg = exception.getMessage();
				// Socket error names are matched as substrings. Other messages fall through to 0.
				if (errorMsg != null) {
					// map socket error names in the message to network error types
					if (errorMsg.contains("ECONNREFUSED")) {
						return MPNetworkErrorType.CONNECTION_REFUSED_EXCEPTION.getErrorCode();
					} else if (errorMsg.contains("ETIMEDOUT")) {
						return MPNetworkErrorType.CONNECTION_TIMED_OUT_EXCEPTION.getErrorCode();
					} else if (errorMsg.contains("EHOSTUNREACH")) {
						return MPNetworkErrorType.CONNECTION_HOST_UNREACHABLE_EXCEPTION.getErrorCode();
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Get the reason phrase to use for the error codes.
	 *
	 * @param connection The connection to check.
	 */
	public static String getNetworkErrorReasonPhrase(Object connection) {
		// HttpURLConnection.getResponseMessage can return null, so callers must allow null despite
		// this default.
		String reasonPhrase = "";

		if (connection instanceof r) {
			r response = (r) connection;
			if (response.a() != null) {
				reasonPhrase = response.a().c();
			}
		}

		if (connection instanceof HttpURLConnection) {
			try {
				reasonPhrase = ((HttpURLConnection) connection).getResponseMessage();
			} catch (IOException exception) {
				MPLog.debug(LOG_TAG, "Unable to read HTTP Response message (this exception shoud not happen)",
					exception);
			}
		}

		return reasonPhrase;
	}

	@Override
	public void beaconAdded(MPBeaconCollectorEventObject event) {

		MPLog.debug(LOG_TAG, "Collector sent beacon, removing beacon from internal records. " + event.getBeacon());
		if (event != null && event.getBeacon() != null && event.getBeacon() instanceof MPApiNetworkRequestBeacon) {
			MPApiNetworkRequestBeacon beacon = (MPApiNetworkRequestBeacon) event.getBeacon();
			removeBeacon(beacon);
			removeUnfinishedBeacon(beacon);
		}
	}

	/**
	 * Returns null for keys already marked sent. An unfinished beacon is reused. Otherwise a new
	 * one is created and tracked as unfinished. Nested sharedInstance calls take the same
	 * reentrant lock again without deadlock.
	 */
	public MPApiNetworkRequestBeacon obtainBeacon(Object object) {
		synchronized (sharedLockObject) {
			MPApiNetworkRequestBeacon beacon = null;
			if (sharedInstance().beaconHasBeenSent(object)) {
				return null;
			}

			beacon = sharedInstance().getUnfinishedBeaconForKey(object);
			try {
				if (beacon != null) {
					beacon.resetTimestamp();
				} else {
					MPLog.debug(LOG_TAG, "Could not find an unfinished beacon for connection: " + object);
					// This is the fallback for keys that are neither a URLConnection nor a URL. If
					// building the URL fails, the method returns null.
					URL currentUrl = new URL("http://");
					if (object instanceof URLConnection) {
						currentUrl = ((URLConnection) object).getURL();
					} else if (object instanceof URL) {
						currentUrl = (URL) object;
					}
					beacon = new MPApiNetworkRequestBeacon(currentUrl);
					addUnfinishedBeacon(object, beacon);
				}

			} catch (Exception e) {
				MPLog.debug(LOG_TAG, "An exception occured while obtaining a beacon. This should never happen!");
				e.printStackTrace();
			}

			return beacon;
		}
	}

	public void processBeacon(MPApiNetworkRequestBeacon beacon, URLConnection connection)   {

		if (beacon == null) {
			return;
		}

		int responseCode = 0;

		try {
			responseCode = MPInterceptDelegate.getResponseCode(connection);
		} catch (Exception e) {
			MPLog.debug(LOG_TAG, "MPInterceptDelegate.processBeacon(): Error occured when getting responseCode:", e);
		}

		// A key already in _beacons was handled before. Returning here avoids a second report.
		if (getBeaconForKey(connection) != null) {
			return;
		}

		MPLog.debug(LOG_TAG,
			"MPInterceptDelegate.processBeacon(): MPInterceptDelegate.getResponseCode(connection), responseCode: " +
				responseCode + " beacon: " + beacon);
		// An error marks the key sent and reports the failure at once. A success is parked in
		// _beacons.
		if (isErrorResponseCode(responseCode)) {
			removeBeacon(connection);
			beacon.setNetworkError((short) responseCode, getNetworkErrorReasonPhrase(connection));
		} else {
			addBeacon(connection, beacon);
		}
	}

	public void processBeacon(MPApiNetworkRequestBeacon beacon, Object key, int responseCode, String responseMessage)  {

		if (beacon == null) {
			return;
		}

		if (getBeaconForKey(key) != null) {
			return;
		}


		MPLog.debug(LOG_TAG,
			"MPInterceptDelegate.processBeacon(): Checking if response was error or not responseCode: " + responseCode +
				" beacon: " + beacon);
		// This overload only reports errors. Successful responses are not added to _beacons.
		if (isErrorResponseCode(responseCode)) {
			removeBeacon(key);
			beacon.setNetworkError((short) responseCode, responseMessage);
		}
	}

	public boolean isErrorResponseCode(int responseCode) {
		// Only 100 to 399 count as success. For example, 302 is not an error, while 404, 0 and
		// negative codes are.
		if (responseCode >= 100 && responseCode < 400) {
			return false;
		} else if (responseCode < 400 && responseCode >= 100) {
			MPLog.debug(LOG_TAG, "Response Code was not in any of our ranges this should never Happen!: " + responseCode);
			return true;    //assume error at this point.
		} else {
			return true;
		}

	}

	public static int getErrorCodeFromException(Exception exception) {

		MPLog.debug(LOG_TAG, "Trying to determine error type for exception: " + exception);
		// A timeout anywhere at the top or root of the cause chain counts as host unreachable.
		// Other errors are classified from the root cause's message.
		if (exception instanceof SocketTimeoutException || getRootCauseInChain(exception) instanceof SocketTimeoutException) {
			//if connection times out and has not responded, we categorize it as an error
			return MPNetworkErrorType.CONNECTION_HOST_UNREACHABLE_EXCEPTION.getErrorCode();
		} else {
			return MPNetworkErrorType.getNetworkExceptionForCause(getRootCauseInChain(exception).getMessage()).getErrorCode();
		}
	}

	/**
	 * exception must be non-null. The deepest cause is returned.
	 */
	public static Throwable getRootCauseInChain(Throwable exception) {
		if (exception.getCause() != null) {
			return getRootCauseInChain(exception.getCause());
		}
		return exception;
	}

	public static boolean processNetworkErrors(Object connection, MPApiNetworkRequestBeacon beacon) {
		return true;
	}
}
