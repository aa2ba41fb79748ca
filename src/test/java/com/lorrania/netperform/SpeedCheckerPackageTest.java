package com.lorrania.netperform;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.lorrania.foundation.analytics.AnalyticsDispatcher;
import com.lorrania.foundation.analytics.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speed checker's React package, as SpeedCheckerView hands it to the React Native host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedCheckerPackageTest {

    @Test
    public void modulesAnswerJavaScriptThroughTheHost() {
        List<HashMap<String, Object>> completed = new ArrayList<>();
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new SpeedCheckerPackage(null, () -> Unit.INSTANCE, null, null, null,
                        result -> {
                            completed.add(result);
                            return Unit.INSTANCE;
                        }))
                .build();
        host.createReactContextInBackground();
        List<Object> answers = new ArrayList<>();

        host.callNativeMethod("VFGNetPerformViewController", "shouldOverrideSubTitlePress",
                new PromiseImpl(args -> answers.add(args[0]), args -> answers.add("rejected")));
        host.callNativeMethod("VFGExtraTab", "startSpeedTestWithTicketId", "T-42");
        Map<String, Object> result = new HashMap<>();
        result.put("ticketId", "T-42");
        result.put("download", 12.5);
        host.callNativeMethod("VFGNetPerformViewController", "onSpeedTestWithTicketIdCompleted", result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), answers);
        assertTrue(host.getCurrentReactContext().getJSCalls()
                .contains("RCTDeviceEventEmitter.emit[TICKET_ID, T-42]"));
        assertEquals(List.of(result), completed);
    }

    @Test
    public void trackedEventsCarryTheComponentInfo() {
        List<Map<String, ?>> events = new ArrayList<>();
        AnalyticsDispatcher.INSTANCE.addListener(new AnalyticsTracker() {
            @Override
            public void trackScreen(String screenName, Map<String, ?> properties) {
            }

            @Override
            public void trackEvent(String eventName, Map<String, ?> properties) {
                events.add(properties);
            }
        });
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new SpeedCheckerPackage(null, null, null, null, null, null))
                .build();
        host.createReactContextInBackground();

        host.callNativeMethod("VFGNetPerformViewController", "trackEvent", "speedtest_start",
                Map.of("network", "wifi"));

        assertEquals(1, events.size());
        assertEquals("wifi", events.get(0).get("network"));
        assertEquals("netperform", events.get(0).get("component_name"));
        assertEquals("1.20.2", events.get(0).get("component_version"));
        assertEquals("OnePlatform", events.get(0).get("component_owner"));
    }
}
