package com.lorlarex.mcare.pnmanager;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

/**
 * Reads a push message's data keys (the ones the push SDK's NotificationCreator reads); the notification
 * payload's texts stand in for missing ones.
 */
final class NotificationParser {
    static PushNotification parse(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("pnTitle");
        String body = data.get("pnBody");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = title != null ? title : notification.getTitle();
            body = body != null ? body : notification.getBody();
        }
        String url = data.get("pnClickAction") != null ? data.get("pnClickAction") : "";
        return new PushNotification(data.get("pnId"), title, body, url, new Date());
    }
}
