package com.ixvoza.mCare.nearby;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.nearby.messages.MessagesPeer;
import com.huawei.hms.core.nearby.NearbyPeer;
import com.huawei.hms.nearby.NearbyDiscoveryTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * NearbyFacade as the browser's JavaScript bridge drives it: enable publishes the MSISDN message and
 * subscribes, found and lost peers reach the listener, stop unpublishes and unsubscribes, start
 * does both again.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NearbyFacadeTest {
    private static final byte[] OWN = "{\"msisdn\":\"351910000001\"}".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PEER = "{\"msisdn\":\"351910000002\"}".getBytes(StandardCharsets.UTF_8);

    private final List<String> callbacks = new ArrayList<>();
    private final NearbyListener listener = new NearbyListener() {
        @Override
        public void onItemAdded(NearbyMessage nearbyMessage) {
            callbacks.add("found " + new String(nearbyMessage.getContent(), StandardCharsets.UTF_8));
        }

        @Override
        public void onItemRemoved(NearbyMessage nearbyMessage) {
            callbacks.add("lost " + new String(nearbyMessage.getContent(), StandardCharsets.UTF_8));
        }
    };

    /** Google Play services present on the device. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @After
    public void nobodyNearby() {
        MessagesPeer.place(null);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void googleNearbyPublishesSubscribesAndStopsWithTheActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessagesPeer peer = MessagesPeer.place(PEER);
        NearbyFacade facade = new NearbyFacade(activity);

        facade.publish(activity, "351910000001", new NearbyMessage(OWN));
        facade.subscribe(activity, "351910000001", listener);
        NearbyDiscoveryTest.runUntil(() -> callbacks.size() == 1);
        assertEquals(List.of("found {\"msisdn\":\"351910000002\"}"), callbacks);
        assertArrayEquals(OWN, peer.getSeen().get(0));

        // onStop, then onStart: the same message is unpublished, then published again.
        facade.unpublish(activity, new NearbyMessage(OWN));
        facade.unsubscribe(activity, listener);
        assertTrue(peer.getSeen().isEmpty());
        facade.publish(activity, "351910000001", new NearbyMessage(OWN));
        facade.subscribe(activity, "351910000001", listener);
        peer.leave();
        NearbyDiscoveryTest.runUntil(() -> callbacks.size() == 3);
        assertEquals("lost {\"msisdn\":\"351910000002\"}", callbacks.get(2));
        assertEquals(1, peer.getSeen().size());
    }

    @Test
    public void huaweiNearbyScansBroadcastsAndExchangesTheMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NearbyPeer peer = NearbyDiscoveryTest.installHmsCore(app,
            new NearbyPeer("PEER1", "351910000002", "com.ixvoza.mCare", PEER));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NearbyFacade facade = new NearbyFacade(activity);

        facade.publish(activity, "351910000001", new NearbyMessage(OWN));
        facade.subscribe(activity, "351910000001", listener);
        NearbyDiscoveryTest.runUntil(() -> !callbacks.isEmpty() && !peer.getReceived().isEmpty());
        assertEquals("found {\"msisdn\":\"351910000002\"}", callbacks.get(0));
        assertArrayEquals(OWN, peer.getReceived().get(0));

        peer.leave();
        NearbyDiscoveryTest.runUntil(() -> callbacks.contains("lost {\"msisdn\":\"351910000002\"}"));

        facade.unpublish(activity, new NearbyMessage(OWN));
        facade.unsubscribe(activity, listener);
        NearbyDiscoveryTest.runUntil(() -> !peer.isConnected());
        assertFalse(peer.isConnected());
    }

    @Test
    public void withNeitherServiceEachCallDoesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessagesPeer peer = MessagesPeer.place(PEER);
        NearbyFacade facade = new NearbyFacade(activity);

        facade.publish(activity, "351910000001", new NearbyMessage(OWN));
        facade.subscribe(activity, "351910000001", listener);
        NearbyDiscoveryTest.runUntil(() -> true);
        facade.unpublish(activity, new NearbyMessage(OWN));
        facade.unsubscribe(activity, listener);

        assertTrue(callbacks.isEmpty());
        assertTrue(peer.getSeen().isEmpty());
    }
}
