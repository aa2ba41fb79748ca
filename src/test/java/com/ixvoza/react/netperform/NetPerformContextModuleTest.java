package com.ixvoza.react.netperform;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.PlainConfig;
import com.tm.speedtest.SpeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The user-id reset the screens' JavaScript asks for, and the personalized number the app registers. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.react.netperform.own")  // a sandbox of its own: the SDK keeps static state
public class NetPerformContextModuleTest {

    @Test
    public void numberUpdateGoesToTheReportUrlAndTheUserIdResetsOnlyWhileAnonymous() throws Exception {
        try (SpeedServer report = new SpeedServer(0)) {
            PlainConfig.start(PlainConfig.json(report.port()));
            NetPerformController controller = KoinJavaComponent.get(NetPerformController.class);
            controller.setOptedIn(true);
            AppStart.runUntil(NetPerformContext::isActive, 10);
            NetPerformContextModule js = new NetPerformContextModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
            String before = NetPerformContext.getUserID();
            List<Object> reset = new ArrayList<>();
            js.resetUserId(new PromiseImpl(args -> reset.add(args[0]), args -> reset.add(args[0])));
            AppStart.runUntil(() -> !reset.isEmpty(), 10);
            assertNotEquals(before, reset.get(0));
            assertEquals(reset.get(0), NetPerformContext.getUserID());

            controller.setDeanonymizationEnabled(true);
            AppStart.runUntil(() -> controller.isDeanonymizationEnabled() && report.requests.size() > 0, 10);
            reset.clear();
            js.resetUserId(new PromiseImpl(args -> reset.add(args[0]), args -> reset.add(args[0])));
            AppStart.runUntil(() -> !reset.isEmpty(), 10);
            assertTrue(String.valueOf(reset.get(0)), String.valueOf(reset.get(0)).contains("PERSONALIZED"));
            int sent = report.requests.size();
            controller.setPersonalizedNumber("912345679");
            assertTrue(AppStart.runUntil(() -> report.requests.size() > sent, 10));
        }
    }
}
