package com.lorlarex.mcare.pnmanager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.ixvoza.mCare.cloud.messaging.PushDelivery;
import com.ixvoza.mbe.sdk.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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
        server.status = 201;
        PushDelivery.message(FcmMessagingService.class, "1234", message("pn-1"));
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("GET /ack/vf-pt/pn-1/"));
        assertEquals(1, shadowOf(manager).size());

        server.status = 404;
        PushDelivery.message(FcmMessagingService.class, "1234", message("pn-2"));
        assertEquals(2, server.requests.size());
        assertEquals(1, shadowOf(manager).size());
    }

    private static Map<String, String> message(String pnId) {
        Map<String, String> data = new HashMap<>();
        data.put("pnId", pnId);
        data.put("pnTitle", "Top-up done");
        data.put("pnClickAction", "mcare://page/TopUp");
        return data;
    }
}
