package com.ixvoza.react.netperform;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.NetPerformArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The user-id reset the screens' JavaScript asks for, and the personalized number the app registers. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.react.netperform.own")  // a sandbox of its own: the SDK keeps static state
public class NetPerformContextModuleTest {

    @Test
    public void numberUpdateGoesToTheReportUrlAndTheUserIdResetsOnlyWhileAnonymous() throws Exception {
        BackendServer backend = ScreenFlow.startBackend();  // the app's NetPerform configuration reports to its NetPerformArea
        try {
            List<String> report = backend.area(NetPerformArea.class).messages;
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
            AppStart.runUntil(() -> controller.isDeanonymizationEnabled() && report.size() > 0, 10);
            reset.clear();
            js.resetUserId(new PromiseImpl(args -> reset.add(args[0]), args -> reset.add(args[0])));
            AppStart.runUntil(() -> !reset.isEmpty(), 10);
            assertTrue(String.valueOf(reset.get(0)), String.valueOf(reset.get(0)).contains("PERSONALIZED"));
            int sent = report.size();
            controller.setPersonalizedNumber("912345679");
            assertTrue(AppStart.runUntil(() -> report.size() > sent, 10));
        } finally {
            backend.stop();
        }
    }
}
