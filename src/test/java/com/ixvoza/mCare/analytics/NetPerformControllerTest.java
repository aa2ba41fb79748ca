package com.ixvoza.mCare.analytics;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.netperform.NetPerformContext;
import com.ixvoza.netperform.PlainConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's NetPerform opt-in drives the SDK's lifecycle; the observer hears each state. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NetPerformControllerTest {

    @Test
    public void optInStartsAndOptOutStopsTheSdk() throws Exception {
        PlainConfig.start(PlainConfig.json(1));
        NetPerformController controller = KoinJavaComponent.get(NetPerformController.class);
        List<Boolean> heard = new ArrayList<>();
        KoinJavaComponent.<NetPerformObserver>get(NetPerformObserver.class)
                .addObserver((o, arg) -> heard.add(controller.isServiceEnabled()));

        controller.setOptedIn(true);
        AppStart.runUntil(() -> !heard.isEmpty(), 10);
        assertTrue(NetPerformContext.isActive());

        controller.setOptedIn(false);
        AppStart.runUntil(() -> heard.size() > 1, 10);
        assertEquals(List.of(true, false), heard);
        assertFalse(controller.isServiceEnabled());
    }
}
