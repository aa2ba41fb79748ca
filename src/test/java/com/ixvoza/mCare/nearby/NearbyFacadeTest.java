package com.ixvoza.mCare.nearby;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.nearby.messages.MessagesPeer;
import com.huawei.hms.core.nearby.NearbyPeer;
import com.huawei.hms.nearby.NearbyDiscoveryTest;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby as a page of the in-app browser reaches it: the signed-in user opens a URL page, the page's JavaScript calls
 * the bridge's enableGoogleNearby, which publishes the MSISDN message through NearbyFacade and subscribes; found and
 * lost peers reach the page's callbacks; the activity's stop and start unpublish and publish again.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NearbyFacadeTest {
    private static final byte[] OWN = "{\"msisdn\":\"912345678\"}".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PEER = "{\"msisdn\":\"351910000002\"}".getBytes(StandardCharsets.UTF_8);
    private static final String FOUND = "javascript:found(\"{\\\"msisdn\\\":\\\"351910000002\\\"}\")";
    private static final String LOST = "javascript:lost(\"{\\\"msisdn\\\":\\\"351910000002\\\"}\")";

    private static BackendServer backend;

    private HomeActivity home;
    private BrowserActivity browser;
    private WebView webView;

    /** Google Play services present on the device. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Nobody nearby any more; the home screen ends, so its view models leave the process-wide event bus. */
    @After
    public void nobodyNearby() {
        MessagesPeer.place(null);
        if (home != null) {
            AppStart.close(home);
        }
    }

    /** Signs in, opens a URL page in the browser the way the app's links do, and calls the page's enableGoogleNearby. */
    private ActivityController<BrowserActivity> openPageAndEnableNearby() throws Exception {
        home = ScreenFlow.signIn();
        Link.fromPageTypeAndUrl(MenuType.URL, "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/nearby").navigate(home);
        ActivityController<BrowserActivity> controller = org.robolectric.Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        browser = controller.get();
        webView = browser.findViewById(R.id.webView);
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        java.lang.reflect.Method enable = bridge.getClass().getMethod("enableGoogleNearby", String.class, String.class);
        enable.setAccessible(true);
        enable.invoke(bridge, "found", "lost");
        return controller;
    }

    private String lastCallback() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void googleNearbyPublishesSubscribesAndStopsWithTheActivity() throws Exception {
        MessagesPeer peer = MessagesPeer.place(PEER);
        ActivityController<BrowserActivity> controller = openPageAndEnableNearby();
        NearbyDiscoveryTest.runUntil(() -> FOUND.equals(lastCallback()));
        assertArrayEquals(OWN, peer.getSeen().get(0));

        // onStop, then onStart: the same message is unpublished, then published again.
        controller.pause().stop();
        assertTrue(peer.getSeen().isEmpty());
        controller.start().resume();
        assertEquals(1, peer.getSeen().size());
        peer.leave();
        NearbyDiscoveryTest.runUntil(() -> LOST.equals(lastCallback()));

        controller.pause().stop().destroy();
        assertTrue(peer.getSeen().isEmpty());
    }

    @Test
    public void huaweiNearbyScansBroadcastsAndExchangesTheMessages() throws Exception {
        NearbyPeer peer = NearbyDiscoveryTest.installHmsCore(RuntimeEnvironment.getApplication(),
            new NearbyPeer("PEER1", "351910000002", "com.ixvoza.mCare", PEER));
        ActivityController<BrowserActivity> controller = openPageAndEnableNearby();
        NearbyDiscoveryTest.runUntil(() -> FOUND.equals(lastCallback()) && !peer.getReceived().isEmpty());
        assertArrayEquals(OWN, peer.getReceived().get(0));

        peer.leave();
        NearbyDiscoveryTest.runUntil(() -> LOST.equals(lastCallback()));

        controller.pause().stop();
        NearbyDiscoveryTest.runUntil(() -> !peer.isConnected());
        assertFalse(peer.isConnected());
    }

    @Test
    public void withNeitherServiceEachCallDoesNothing() throws Exception {
        MessagesPeer peer = MessagesPeer.place(PEER);
        ActivityController<BrowserActivity> controller = openPageAndEnableNearby();
        String page = lastCallback();
        AppStart.runFor(1);
        controller.pause().stop().start().resume();
        AppStart.runFor(1);

        assertEquals(page, lastCallback());
        assertTrue(peer.getSeen().isEmpty());
    }
}
