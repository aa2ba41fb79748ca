package com.ixvoza.mCare;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.mbe.MbeMessagingHandler;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mbe.sdk.PushServer;
import com.ixvoza.mva.smapi.SecLibFacade;
import com.tealium.library.Tealium;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The process start: Robolectric creates MCareApplication from the manifest and runs its onCreate. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MCareApplicationTest {

    @Test
    public void onCreateRunsWhole() {
        MCareApplication app = (MCareApplication) RuntimeEnvironment.getApplication();

        assertNotNull(KoinJavaComponent.<AnalyticsTracker2>get(AnalyticsTracker2.class));
        assertNotNull(KoinJavaComponent.<MbeMessagingHandler>get(MbeMessagingHandler.class));
        // the network-measurement SDK started on the app's configuration: its crash reporter hands on to the app's handler
        assertNotNull(com.tm.monitoring.MonitorManager.getInstance());
        AppStart.runUntil(() -> Thread.getDefaultUncaughtExceptionHandler() != app, 5);  // installed from a thread of its own
        assertSame(app, org.robolectric.util.ReflectionHelpers.getField(Thread.getDefaultUncaughtExceptionHandler(), "oldReporter"));
        assertNotNull(Tealium.getInstance("INSTANCE_OLD"));
        assertNotNull(Tealium.getInstance("UDL"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("mCare"));
        assertEquals(AppPreferences.detectSystemLocale(app).toString(), AppPreferences.localePref.get());
    }

    @Test
    public void onlyTheOffMainThreadGmsResultsErrorIsSwallowed() {
        MCareApplication app = (MCareApplication) RuntimeEnvironment.getApplication();
        Throwable gms = new RuntimeException("Results have already been set", new IllegalStateException());
        gms.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("com.google.android.gms.tasks.TaskCompletionSource", "setResult", "x", 1)});

        assertTrue(app.isIgnorableGmsException(new Thread(), gms));
        assertFalse(app.isIgnorableGmsException(Looper.getMainLooper().getThread(), gms));
        assertFalse(app.isIgnorableGmsException(new Thread(), new RuntimeException("other", new IllegalStateException())));
    }

    @Test
    public void hiddenUiMarksTheAppBackgroundedUntilAnActivityResumes() {
        MCareApplication app = (MCareApplication) RuntimeEnvironment.getApplication();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(app.isAppBackgrounded());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        assertFalse(app.isAppBackgrounded());
        assertSame(controller.get(), app.getCurrentActivity());
    }

    @Test
    public void goingToTheBackgroundFlushesTheSecurityLibrarysEvents() throws Exception {
        try (PushServer server = new PushServer()) {
            // the events link, as the library's HomeDoc stores it
            CommsGuard.savePreference(RuntimeEnvironment.getApplication(), "http://a42.ixvoza.com/rels/sec/submit-events", server.baseUrl() + "events");
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            SecLibFacade.trackEvent("Top-up", "clicked", "Dashboard", "NA", Collections.singletonMap("amount", "10"));
            assertTrue(server.requests.isEmpty());

            controller.pause().stop();

            assertTrue(AppStart.runUntil(() -> !server.requests.isEmpty(), 10));
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST /events ") && server.requests.get(0).contains("\"Top-up\""));
        }
    }
}
