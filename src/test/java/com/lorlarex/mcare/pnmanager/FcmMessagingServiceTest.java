package com.lorlarex.mcare.pnmanager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvoza.mbe.sdk.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FcmMessagingServiceTest {
    private PushServer server;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        server = new PushServer();
        NetworkClient.setUrlProvider(() -> server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void acknowledgesThenNotifiesOnlyAfter200Or201() {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).get();
        server.status = 201;
        service.onMessageReceived(message("pn-1"));
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GET /ack/vf-pt/pn-1/"));
        assertEquals(1, shadowOf(manager).size());

        server.status = 404;
        service.onMessageReceived(message("pn-2"));
        assertEquals(2, server.requests.size());
        assertEquals(1, shadowOf(manager).size());
    }

    private static RemoteMessage message(String pnId) {
        Bundle bundle = new Bundle();
        bundle.putString("pnId", pnId);
        bundle.putString("pnTitle", "Top-up done");
        bundle.putString("pnClickAction", "mcare://page/TopUp");
        return new RemoteMessage(bundle);
    }
}
