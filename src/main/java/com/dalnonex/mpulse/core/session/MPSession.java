/*
 * Tracks one process-wide measurement session. A lazily created shared instance listens for
 * config-refresh notifications, starts a session with the ID they carry, and then adds up request
 * counts and durations from beacons. On each refresh the counters are cleared if no session is
 * running or the last beacon is older than the configured expiration. A new ID is taken only after
 * such a reset, and SESSION_ID_REFRESHED is then posted. Only creating and disposing the shared
 * instance are guarded by the lock.
 */
package com.dalnonex.mpulse.core.session;

import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.MPNotificationCenter;
import com.dalnonex.mpulse.core.beacons.MPBeacon;
import com.dalnonex.mpulse.core.config.MPConfig;

import java.util.Date;

public class MPSession implements MPNotificationCenter.MPNotificationCenterObserver {
    private static final String LOG_TAG = "MPSession";

    /**
     * Name of the notification posted, with no payload, after a session starts.
     */
    public static final String SESSION_ID_REFRESHED = "SessionIDRefreshed";
    private static final Object sharedLockObject = new Object();
    private static MPSession sessionInstance;

    private boolean _started;
    private int _totalNetworkRequestCount;
    private int _totalNetworkRequestDuration;
    private String _id;
    private Date _startTime;
    private Date _lastBeaconTime;

    // Singleton pattern provides one instance for the whole application and keeps session details
    public static MPSession sharedInstance() {
        synchronized (sharedLockObject) {
            if (sessionInstance == null) {
                sessionInstance = new MPSession();
            }

            return sessionInstance;
        }
    }

    // Drops the reference to the shared instance so a new one is created on next access.
    public static void dispose() {
        synchronized (sharedLockObject) {
            sessionInstance = null;
        }
    }

    private MPSession() {
        this._started = false;

        // Subscribing here lets the instance receive refreshes from its first access onward.
        MPNotificationCenter.defaultCenter().addObserver(this, "BoomerangConfigRefreshed");
    }

    private void initWithSessionID(String sessionID) {
        this._id = sessionID;
        this._startTime = new Date();
        this._started = true;
        MPLog.debug(LOG_TAG, "Session " + sessionID + " started at " + this._startTime);
    }

    @Override
    public void onNotification(MPNotificationCenter.MPNotification notification) {
        try {
            // Missing user info, a non-String SESSION_ID or a failing config lookup throws here
            // and is only logged, so that refresh is ignored.
            receiveBoomerangConfigRefreshedNotification((String)notification.getUserInfo().get("SESSION_ID"));
        }
        catch (Exception ex) {
            MPLog.warn(LOG_TAG, "Unable to receive Config Refresh Notification. Exception occurred", ex);
        }
    }

    private void receiveBoomerangConfigRefreshedNotification(String sessionID) throws Exception {
        if (!_started || expired()) {
            MPLog.debug(LOG_TAG, "Session is new or has expired. Resetting network request counts.");

            reset();
        }

        // With a null ID the session stays stopped after a reset, so beacons add up with no ID
        // until a refresh carries one.
        if (!_started && sessionID != null) {
            initWithSessionID(sessionID);

            MPLog.info(LOG_TAG,"mPulse session has started.");

            // Notify observers that a session has started
            MPNotificationCenter.defaultCenter().postNotificationName(SESSION_ID_REFRESHED, null, null);
        }
    }

    public void addBeacon(MPBeacon beacon) {
        this._lastBeaconTime = beacon.getTimestamp();
        double beaconDuration = beacon.getDuration();
        // Beacons with zero or negative duration still move the last-beacon time forward, which
        // keeps the session from expiring, but they are not counted.
        if (beaconDuration > 0) {
            this._totalNetworkRequestCount++;

            // add the duration and truncate the sum to an integer for the total request duration count
            this._totalNetworkRequestDuration = (int)(this._totalNetworkRequestDuration + beaconDuration);
            MPLog.debug(LOG_TAG, "Session request count incremented to " + _totalNetworkRequestCount + ", total request time incremented to " + _totalNetworkRequestDuration);
        }
    }

    // Session expires when the time since the last beacon exceeds the configured session expiration time.
    private boolean expired() throws Exception {
        double sessionExpirationTime = MPConfig.sharedInstance().getSessionExpirationTime();
        // With no beacon yet the session never expires.
        if (_lastBeaconTime == null) {
            return false;
        }

        long delta = System.currentTimeMillis() - _lastBeaconTime.getTime();
        // Elapsed time is truncated to whole seconds and must strictly exceed the limit: with 60,
        // 60999 ms gives 60 (not expired) and 61000 ms gives 61 (expired).
        return delta / 1000 > sessionExpirationTime;
    }

    public int getTotalNetworkRequestDuration() {
        return _totalNetworkRequestDuration;
    }

    public int getTotalNetworkRequestCount() {
        return _totalNetworkRequestCount;
    }

    public String getID() {
        return _id;
    }

    public Date getStartTime() {
        return _startTime;
    }

    public Date getLastBeaconTime() {
        return _lastBeaconTime;
    }

    public boolean isStarted() {
        return _started;
    }

    /**
     * The ID and both timestamps are kept, so getID returns the old ID until the next start.
     */
    public void reset() {
        this._totalNetworkRequestCount = 0;
        this._totalNetworkRequestDuration = 0;
        _started = false;

        MPLog.debug(LOG_TAG, "Session " + _id + " reset");
    }
}
