package com.ixvoza.mbe.sdk;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hms.push.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSdkTest {
    private PushServer server;
    private Application app;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PushServer();
        PnManager.init(new SdkConfig.SdkConfigBuilder().setBaseUrl(server.baseUrl()).setDeviceId("dev-1")
                .setCredentials("pn-user", "pn-secret")
                .setDeviceModel("Pixel").setAppId("app-1").setAppName("mCare").setAppVersion("1.0").build());
        NotificationHelper.setConfig(new NotificationConfig.NotificationConfigBuilder()
                .setPlaceholderIcon(com.ixvoza.mCare.R.drawable.logo_vodafone_notification)
                .setSmallIcon(com.ixvoza.mCare.R.drawable.logo_vodafone_notification)
                .setChannelId("mCare").build());
        // no process in the foreground: the notification goes to the status bar
        ShadowActivityManager activityManager = shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setProcesses(Collections.emptyList());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("pnId"));
            }
        }, new IntentFilter("newNotification"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void registerSendsProductIdTokenAndProvider() throws Exception {
        assertEquals(200, PnManager.getInstance().register("product-7", "primary", "tok-1", ServiceType.PUSH_KIT));
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("POST /register/ "));
        JSONObject body = new JSONObject(request.substring("POST /register/ ".length()));
        assertEquals("product-7", body.getString("userID"));
        assertEquals("tok-1", body.getString("token"));
        assertEquals("HPK", body.getString("pnService"));
        assertEquals(-1, PnManager.getInstance().register("product-7", "primary", "", ServiceType.FIREBASE));
    }

    @Test
    public void requestsAuthenticateWithTheConfiguredAccount() {
        PnManager.getInstance().fetchContent("offers");
        assertEquals("Basic " + android.util.Base64.encodeToString("pn-user:pn-secret".getBytes(),
                android.util.Base64.NO_WRAP), server.authorizations.get(0));
    }

    @Test
    public void acknowledgedMessageIsStoredShownAndBroadcast() {
        NotificationHelper.onHuaweiMessage(app, message("pn-1"));

        assertEquals("POST /ack/vf-pt/pn-1/dev-1/ ", server.requests.get(0));
        List<PushNotification> stored = NotificationDatabase.getInstance(app)
                .searchNotifications(new NotificationBuilder().withId("pn-1"), null, true);
        assertEquals(1, stored.size());
        assertEquals("Bill ready", stored.get(0).getTitle());
        assertEquals("mcare://page/Bill_Home", stored.get(0).getClickAction());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("newNotification:pn-1"), broadcasts);
    }

    @Test
    public void unacknowledgedMessageIsDiscarded() {
        server.status = 500;
        NotificationHelper.onHuaweiMessage(app, message("pn-2"));

        assertEquals(1, server.requests.size());
        assertTrue(NotificationDatabase.getInstance(app).searchNotifications(new NotificationBuilder().withId("pn-2"), null, true).isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(broadcasts.isEmpty());
    }

    private static RemoteMessage message(String pnId) {
        Map<String, String> data = new HashMap<>();
        data.put("pnId", pnId);
        data.put("pnTitle", "Bill ready");
        data.put("pnBody", "Your bill is ready");
        data.put("pnClickAction", "mcare://page/Bill_Home");
        return new RemoteMessage("product-7", data, null, 1000L, null);
    }
}
