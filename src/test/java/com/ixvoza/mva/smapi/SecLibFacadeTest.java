package com.ixvoza.mva.smapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Button;

import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.mCare.generated.callback.ClickListenerWrapper;
import com.ixvoza.mbe.sdk.PushServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecLibFacadeTest {
    private PushServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer();
        // the events link, as the library's HomeDoc stores it
        CommsGuard.savePreference(app, "http://a42.ixvoza.com/rels/sec/submit-events", server.baseUrl() + "events");
        SecLibFacade.initialize(app, SecLibFacade.Environment2.PRODUCTION);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void tracksEventsAndTimersThenFlushes() throws Exception {
        SecLibFacade.trackEvent("Top-up", "clicked", "Dashboard", "NA", Collections.singletonMap("amount", "10"));
        SecLibFacade.startTimer("login", 7, 1000L);
        SecLibFacade.stopTimer(7, 3500L);
        SecLibFacade.flushData();

        JSONArray events = postedEvents();
        assertEquals(2, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("CUSTOM", event.getString("event-type"));
        assertEquals("Top-up", event.getString("event-element"));
        assertEquals("10", event.getString("amount"));
        JSONObject timer = events.getJSONObject(1);
        assertEquals("login", timer.getString("event-element"));
        assertEquals("2.500 sec", timer.getString("event-description"));
    }

    @Test
    public void wovenClickReachesMetricsAspect() throws Exception {
        int[] handled = {-1};
        Button button = new Button(Robolectric.buildActivity(Activity.class).setup().get());
        button.setText("Pay");
        new ClickListenerWrapper((position, view) -> handled[0] = position, 3).onClick(button);
        SecLibFacade.flushData();

        assertEquals(3, handled[0]);
        // the queue is the process's: clicks of earlier tests go out with it, this one last
        JSONArray events = postedEvents();
        JSONObject click = events.getJSONObject(events.length() - 1);
        assertEquals("UI_CLICKS", click.getString("event-type"));
        assertEquals("Pay", click.getString("event-description"));
        assertEquals("Activity", click.getString("page-name"));
    }

    @Test
    public void caughtExceptionIsReportedToTheBackend() throws Exception {
        CommsGuard.savePreference(app, "http://a42.ixvoza.com/rels/sec/submit-crash", server.baseUrl() + "crash");
        // the device's battery state, which the system keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        com.ixvoza.lib.seclibng.SecLibFacade.getInstance().reportException(new IllegalStateException("boom"));

        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("POST /crash "));
        JSONObject crash = new JSONObject(request.substring("POST /crash ".length()));
        assertEquals("java.lang.IllegalStateException", crash.getJSONObject("exception").getString("name"));
        assertEquals(app.getPackageName(), crash.getJSONObject("metadata").getJSONObject("application").getString("bundle_id"));
    }

    @Test
    public void addParamsAppendsTheSession() throws Exception {
        URL url = SecLibFacade.addParams(new URL("https://happy.example/rewards?x=1"), app);
        assertTrue(url.toString(), url.toString().matches("https://happy\\.example/rewards\\?x=1&sessionId=[0-9a-f-]{36}"));
    }

    private JSONArray postedEvents() throws Exception {
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("POST /events "));
        return new JSONArray(request.substring("POST /events ".length()));
    }
}
