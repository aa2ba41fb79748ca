package com.ixvoza.mCare.analytics;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.PlainConfig;
import com.tm.speedtest.SpeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's NetPerform opt-in and personalization drive the SDK's lifecycle; the observer hears each state. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.mCare.analytics.own")  // a sandbox of its own: the SDK keeps static state
public class NetPerformControllerTest {

    @Test
    public void optInAndPersonalizationStartAndStopTheSdk() throws Exception {
        try (SpeedServer report = new SpeedServer(0)) {
            PlainConfig.start(PlainConfig.json(report.port()));
            NetPerformController controller = KoinJavaComponent.get(NetPerformController.class);
            List<Boolean> heard = new ArrayList<>();
            KoinJavaComponent.<NetPerformObserver>get(NetPerformObserver.class)
                    .addObserver((o, arg) -> heard.add(controller.isServiceEnabled()));

            controller.setOptedIn(true);
            AppStart.runUntil(() -> !heard.isEmpty(), 10);
            assertTrue(NetPerformContext.isActive());

            // personalized: the user's permission goes to the report URL
            controller.setDeanonymizationEnabled(true);
            AppStart.runUntil(controller::isDeanonymizationEnabled, 10);
            assertTrue(controller.isDeanonymizationEnabled());
            AppStart.runUntil(() -> report.requests.size() > 0, 10);
            assertTrue(report.requests.get(0).startsWith("POST /Services/StoreMessage/"));
            controller.setDeanonymizationEnabled(false);
            AppStart.runUntil(() -> !controller.isDeanonymizationEnabled(), 10);
            assertFalse(controller.isDeanonymizationEnabled());

            heard.clear();
            controller.setOptedIn(false);
            AppStart.runUntil(() -> !heard.isEmpty(), 10);
            assertFalse(heard.contains(true));
            assertFalse(controller.isServiceEnabled());
        }
    }
}
