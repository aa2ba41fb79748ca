/*
 * Turns the data map of a received push into a PushNotification, stores it through
 * NotificationDatabase and returns it. Values come from the map first. When the map has a
 * hasMoreContent key, they are replaced by fields of JSON fetched by the notification ID. Finally,
 * if override is set, any non-null caller arguments replace them. The stored notification always
 * gets status 0 and the current time as its received date.
 */
package com.ixvoza.mbe.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

final class NotificationCreator {

    /**
     * Constructs a new Push Notification from a received push and stores it in the database.
     *
     * @param context             Application context.
     * @param notificationContent Push Notification content.
     * @param sentTime            Time the notification was sent.
     * @param override            Whether the given title, body, icon and sound replace the pushed values.
     * @param title               Title to override.
     * @param body                Body to override.
     * @param sound               Sound to override.
     * @param icon                Icon to override.
     * @return A new PushNotification object.
     */
    static PushNotification createNotification(@NonNull Context context, @NonNull Map<String, String> notificationContent, long sentTime, boolean override, @Nullable String title, @Nullable String body, @Nullable String icon, @Nullable String sound) {
        // The local names do not match the fields they fill: from carries the body, body2 the
        // title, title2 the client ID and link the click action, as the constructor call below
        // shows.
        String from = null;
        String title2 = null;
        String link = null;
        String body2 = null;
        String sound2 = null;
        String notificationId = null;
        String actionContent = null;
        String icon2 = null;
        // The badge stays -1 when the map is empty or has no badge entry; a non-numeric badge
        // string makes Integer.valueOf throw NumberFormatException out of this method.
        int badge = -1;
        if (notificationContent.size() > 0) {
            badge = notificationContent.get("badge") != null ? Integer.valueOf(notificationContent.get("badge")) : -1;
            from = notificationContent.get("pnBody");
            title2 = notificationContent.get("pnUserID");
            link = notificationContent.get("pnClickAction");
            body2 = notificationContent.get("pnTitle");
            sound2 = notificationContent.get("pnSound");
            icon2 = notificationContent.get("pnIcon");
            notificationId = notificationContent.get("pnId");
            // Only the key's presence is checked, not its value; the fetched string is also what
            // gets stored as the action content.
            if (notificationContent.get("hasMoreContent") != null) {
                actionContent = PnManager.getInstance().fetchContent(notificationId);
                Logger.debug("Action content retrieved: " + actionContent);
                // Each JSON key that is present replaces the pushed value and absent keys keep it;
                // any exception, including a parse failure, is only logged, so keys applied before
                // it stay applied.
                try {
                    JSONObject contentJson = new JSONObject(actionContent);
                    if (contentJson.has("pnBody")) {
                        from = contentJson.getString("pnBody");
                    }
                    if (contentJson.has("pnClickAction")) {
                        link = contentJson.getString("pnClickAction");
                    }
                    if (contentJson.has("pnUserID")) {
                        title2 = contentJson.getString("pnUserID");
                    }
                    if (contentJson.has("pnSound")) {
                        sound2 = contentJson.getString("pnSound");
                    }
                    if (contentJson.has("pnIcon")) {
                        icon2 = contentJson.getString("pnIcon");
                    }
                    if (contentJson.has("pnTitle")) {
                        body2 = contentJson.getString("pnTitle");
                    }
                } catch (Exception e) {
                    Logger.error("Error parsing action content: " + e.getLocalizedMessage());
                }
            } else {
                // Without extra content, the whole data map serialized as a JSON object becomes
                // the action content.
                actionContent = new JSONObject(notificationContent).toString();
                Logger.debug("Action content retrieved: " + actionContent);
            }
        }
        // Overrides apply even when the map was empty; a null argument leaves the pushed value in
        // place, e.g. title "Hi" with a null body changes only the title.
        if (override) {
            if (body != null) {
                from = body;
            }
            if (title != null) {
                body2 = title;
            }
            if (sound != null) {
                sound2 = sound;
            }
            if (icon != null) {
                icon2 = icon;
            }
        }
        PushNotification pushNotification = new PushNotification(badge, from, body2, new Date(System.currentTimeMillis()), new Date(sentTime), sound2, icon2, notificationId, actionContent, title2, link, 0);
        NotificationDatabase.getInstance(context).insertNotification(pushNotification);
        return pushNotification;
    }

}
