package com.lanberio.runtime;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.tm.location.LocationTracker;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.TmMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK asks the phone for locations while monitoring may use them, and stops asking whenever it is done. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.lanberio.runtime.location")  // a sandbox of its own: the SDK keeps static state
public class LocationWrapperTest {

    @Test
    public void updatesAskedForWhileMonitoringMayStopAfterItMayNoLonger() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);  // in the foreground only
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(() -> MonitorManager.getCore() != null, 10);
        TmMonitor core = MonitorManager.getCore();
        core.stopMonitoring();  // paused: a foreground-only grant lets it use locations
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationTracker tracker = new LocationTracker();
        tracker.startUpdates(2);
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        core.registerPhoneListeners();  // active again: no more locations
        tracker.stopUpdates();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
