package com.ixvoza.mCare.cloud.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Google Play services' side of a push: the service that the manifest declares for Firebase's messaging event is
 * created as the system creates it and handles the intent that Firebase Messaging hands it (RECEIVE or NEW_TOKEN).
 */
public final class PushDelivery {

    private PushDelivery() {
    }

    /** A message from the sender with the data payload, as Firebase receives it. */
    public static void message(Class<? extends FirebaseMessagingService> service, String from, Map<String, String> data) {
        Bundle extras = new Bundle();
        extras.putString("from", from);
        extras.putString("google.message_id", "0:" + data.get("pnId"));
        data.forEach(extras::putString);
        deliver(service, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras));
    }

    /** A new registration token. */
    public static void token(Class<? extends FirebaseMessagingService> service, String token) {
        deliver(service, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    private static void deliver(Class<? extends FirebaseMessagingService> service, Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        assertTrue(service.getName(), app.getPackageManager().queryIntentServices(event, 0).stream()
                .anyMatch(info -> info.serviceInfo.name.equals(service.getName())));
        Robolectric.buildService(service, intent).create().get().handleIntent(intent);
    }
}
