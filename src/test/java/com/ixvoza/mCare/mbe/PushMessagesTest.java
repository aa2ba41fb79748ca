package com.ixvoza.mCare.mbe;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactInstanceManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.cloud.messaging.CloudMessagingService;
import com.ixvoza.mCare.cloud.messaging.PushDelivery;
import com.ixvoza.mCare.events.EventBus;
import com.ixvoza.mCare.events.MbeNotificationEvent;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mbe.sdk.NotificationBuilder;
import com.ixvoza.mbe.sdk.NotificationDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.PushArea;

import static com.ixvoza.mCare.react.ReactActivityTest.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages from the start: the device's push token reaches the push manager, a message reaches the status bar and the message center. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class PushMessagesTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = com.ixvoza.mCare.ui.ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void pushKitTokenIsRegisteredOnceTheDashboardIsReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // HMS Core on the device, which gives the app its id
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hmsCore);
        // the device's id, which the host leaves unset, taken by the push SDK as the app starts it
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        org.koin.java.KoinJavaComponent.<MbeMessagingHandler>get(MbeMessagingHandler.class).initialize();

        // the endpoint is registered after a login by SMS code (OTP)
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        AppStart.launchAndSignIn("912345678", backend.sendOneTimeCode());

        PushArea push = backend.area(PushArea.class);
        assertTrue(AppStart.runUntil(() -> !push.registrations.isEmpty(), 10));
        Map<String, String> registration = push.registrations.get(0);
        assertEquals("912345678", registration.get("userID"));
        assertEquals(HmsInstanceId.getInstance(app).getId(), registration.get("token"));
        assertEquals("HPK", registration.get("pnService"));
        assertEquals("a1b2c3d4", registration.get("deviceID"));
    }

    @Test
    public void messageFromTheSenderIsListedShownAndItsTapOpensTheMessageCenterThatReadsAndDeletesIt() throws Exception {
        com.ixvoza.mCare.ui.ScreenFlow.signIn();
        Application app = RuntimeEnvironment.getApplication();
        List<String> events = new ArrayList<>();
        EventBus.observeEvents(MbeNotificationEvent.class).subscribe(e -> events.add(e.getNotification().getId()));
        // a new Firebase token: the message SDK tells its listeners that the token changed
        List<String> refreshed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent.getAction());
            }
        }, new IntentFilter("refreshedToken"));
        PushDelivery.token(CloudMessagingService.class, "fcm-token-1");
        assertTrue(AppStart.runUntil(() -> !refreshed.isEmpty(), 10));
        // the app in the background, so the message goes to the status bar
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        PushArea push = backend.area(PushArea.class);
        Map<String, String> bill = push.send("912345678", "Bill ready", "Your bill is ready", "mcare://page/NotificationsCenter_Home");
        Map<String, String> foreign = push.send("912345678", "Other", "From another sender", "mcare://page/ESim");
        PushDelivery.message(CloudMessagingService.class, app.getString(R.string.gcm_defaultSenderId), bill);
        PushDelivery.message(CloudMessagingService.class, "999999", foreign);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(AppStart.runUntil(() -> events.size() == 1, 10));
        AppStart.runFor(1);
        assertEquals(Collections.singletonList(bill.get("pnId")), events);
        assertEquals(Collections.singleton(bill.get("pnId")), push.acknowledged.keySet());
        assertTrue(NotificationDatabase.getInstance(app).searchNotifications(new NotificationBuilder().withId(foreign.get("pnId")), null, true).isEmpty());
        assertEquals(1, shadowOf(manager).size());

        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        tap.setComponent(app.getPackageManager().resolveActivity(tap, 0).getComponentInfo().getComponentName());
        ReactActivity center = (ReactActivity) AppStart.follow(tap);

        assertEquals("MessageCenter", rootView(center).getJSModuleName());
        ReactInstanceManager js = rootView(center).getReactInstanceManager();
        String messages = (String) js.callNativeMethod("RNMessageCenterModule", "getMessages");
        assertTrue(messages, messages.contains("Bill ready") && messages.contains("\"read\":false"));

        // read, then deleted with the other read ones
        js.callNativeMethod("RNMessageCenterModule", "markMessageAsRead", bill.get("pnId"));
        assertTrue(AppStart.runUntil(() -> ((String) js.callNativeMethod("RNMessageCenterModule", "getMessages")).contains("\"read\":true"), 10));
        // the list shows it read at once; the stored status is written after, and only read messages are deleted
        assertTrue(AppStart.runUntil(() -> !NotificationDatabase.getInstance(app).searchNotifications(new NotificationBuilder()
                .withId(bill.get("pnId")).withStatus(com.ixvoza.mCare.model.types.NotificationStatus.READ.getValue()), null, true).isEmpty(), 10));
        js.callNativeMethod("RNMessageCenterModule", "deleteAllMessages");
        assertTrue(AppStart.runUntil(() -> !((String) js.callNativeMethod("RNMessageCenterModule", "getMessages")).contains("Bill ready"), 10));
    }
}
