/*
 * Turns push messages from Firebase or Huawei Push Kit into notifications through one shared path.
 * Both entry points pull out the optional notification fields and hand them, with the data map, to
 * showNotification. showNotification acts only on messages that carry a pnId, acknowledges the id
 * through PnManager and goes on only on a 200 or 201 reply. It then builds the PushNotification,
 * posts it to the status bar only when the app's process is not in the foreground, and broadcasts
 * the id locally. postNotification reads the static config directly, so setConfig must run before
 * the first message is posted.
 */
package com.ixvoza.mbe.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hms.push.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NotificationHelper {
    private static NotificationConfig config;

    /**
     * Fetches the image over HTTP on the calling thread and decodes it. An empty URL returns null
     * at once, and any failure while connecting or decoding is logged and also gives null, which
     * postNotification answers with the placeholder icon; errors on close are dropped.
     */
    private static Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            in = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.warn("Error loading notification icon: " + e.getLocalizedMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Replaces the shared config used by every later postNotification call.
     */
    public static synchronized void setConfig(NotificationConfig config) {
        NotificationHelper.config = config;
    }

    /**
     * Returns false only when a running process named exactly like the package has foreground
     * importance. A null or empty process list, or a process at any other importance such as
     * visible, counts as background, so the notification is posted.
     */
    private static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null && !processInfos.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (context.getPackageName().equals(info.processName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;
    }

    @WorkerThread
    // Handles a message received from Firebase Cloud Messaging
    public static void onFirebaseMessage(@NonNull Context context, @NonNull com.google.firebase.messaging.RemoteMessage remoteMessage) {
        // Data-only messages have no notification part; the flag stays false and the four fields
        // stay null, so the data map alone feeds NotificationCreator.
        boolean hasNotification = false;
        String title = null;
        String body = null;
        String icon = null;
        String sound = null;
        com.google.firebase.messaging.RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            hasNotification = true;
            title = notification.getTitle();
            body = notification.getBody();
            icon = notification.getIcon();
            sound = notification.getSound();
        }
        showNotification(context, remoteMessage.getData(), remoteMessage.getCollapseKey(), remoteMessage.getSentTime(),
                hasNotification, title, body, icon, sound);
    }

    @WorkerThread
    // Handles a message received from Huawei Push Kit
    public static void onHuaweiMessage(Context context, RemoteMessage remoteMessage) {
        // Same extraction as the Firebase handler, with Push Kit's getDataOfMap supplying the data
        // map.
        boolean hasNotification = false;
        String title = null;
        String body = null;
        String icon = null;
        String sound = null;
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            hasNotification = true;
            title = notification.getTitle();
            body = notification.getBody();
            icon = notification.getIcon();
            sound = notification.getSound();
        }
        showNotification(context, remoteMessage.getDataOfMap(), remoteMessage.getCollapseKey(),
                remoteMessage.getSentTime(), hasNotification, title, body, icon, sound);
    }

    private static void showNotification(@NonNull Context context, @NonNull Map<String, String> data,
                                         String collapseKey, long sentTime,
                                         boolean hasNotification, String title, String body, @Nullable String icon,
                                         String sound) {
        // Messages without a pnId are dropped silently, with no acknowledgement and no broadcast.
        if (data.get("pnId") != null) {
            Logger.debug("New notification received!");
            // Blocks until the HTTP POST finishes, which is why the callers are worker-thread
            // methods. It throws IllegalStateException if PnManager.init was never called, and
            // reports -1 when the request fails.
            int status = PnManager.getInstance().sendAcknowledgement(data.get("pnId"));
            Logger.debug("ACK Endpoint status code: " + status);

            // Only 200 and 201 count as an accepted acknowledgement; -1 and every other code fall
            // to the discard branch.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {

                PushNotification msg = NotificationCreator.createNotification(context.getApplicationContext(), data, sentTime, hasNotification, title, body, icon, sound);

                if (data.size() > 0) {
                    Logger.debug("Message data payload: " + data);
                } else {
                    Logger.debug("No data payload");
                }

                if(hasNotification) {
                    Logger.debug("Message data payload: {Title: " + title + ", Body: " + body + " Sound: " + sound);
                } else {
                    Logger.debug("No notification payload");
                }


                /*
                 * We do not send Status bar notification if Activity is in foreground
                 */
                if (isAppInBackground(context.getApplicationContext())) {
                    // Collapsing needs a non-empty key that does not contain the substring "not".
                    // For example, "news" collapses and is posted under id 0, replacing the last
                    // collapsed notification, while "notify" or a null key does not collapse and
                    // gets its own id.
                    boolean collapse = (!TextUtils.isEmpty(collapseKey) && !collapseKey.contains("not"));
                    postNotification(context, msg, collapse);
                } else {
                    Logger.debug("Notification " + msg.getId() + " won't go to to status bar. It will be displayed in app.");
                }

                /*
                 * Broadcasts the new notification's id locally
                 */
                Intent intent = new Intent("newNotification");
                // Sent in both the background and foreground cases; the foreground case relies on
                // it, since no status-bar notification is posted then.
                intent.putExtra("pnId", msg.getId());
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

                Logger.debug("Broadcast sent (new notification): " + msg.getId());
            } else {
                // Do not show notification if we can't send ACK
                Logger.debug("Acknowledge failed: notification discarded");
            }
        }
    }

    /**
     * Only a Firebase token produces a "refreshedToken" broadcast, and the intent carries no
     * token, so receivers must obtain it themselves; Push Kit and unknown tokens are only logged.
     */
    public static void onNewToken(@NonNull Context context, @Nullable String filteredToken, @NonNull ServiceType serviceType) {
        Logger.debug("onNewToken: " + filteredToken + " serviceType: " + serviceType);
        switch (serviceType) {
            case FIREBASE:
                /*
                 * Broadcasts a token refresh locally
                 */
                Intent intent = new Intent("refreshedToken");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                Logger.debug("Broadcast sent (token refresh)");
                return;
            case PUSH_KIT:
                Logger.debug("Ignoring token refresh from Push Kit");
                return;
            case UNKNOWN:
                Logger.debug("Ignoring unknown token");
        }
    }


    /**
     * updateMessages selects the notification id: true posts under id 0, replacing the previous
     * collapsed notification, while false uses the pnId's hash so each message stands alone.
     */
    private static void postNotification(Context context, PushNotification msg, boolean updateMessages) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.ixvoza.mbe.action.OPEN_NOTIFICATION");
        notificationIntent.setPackage(context.getPackageName());
        // The message's click action becomes the intent data, so tapping resolves an activity in
        // this package by action, package and that data.
        notificationIntent.setData(Uri.parse(msg.getClickAction()));
        notificationIntent.putExtra("pnId", msg.getId());
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code and intent instead of keeping the old ones.
        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE is only available from Android M
            intentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Intents that differ only in extras map to the same PendingIntent, so the request code
        // is taken from pnId to keep each notification's pnId extra apart.
        PendingIntent intent = PendingIntent.getActivity(context, msg.getId().hashCode(), notificationIntent, intentFlags);

        // Downloads the icon here, on the posting thread; a null result switches both icon slots
        // to the placeholder drawable.
        Bitmap bm = loadBitmap(msg.getIcon());

        Notification noti = new Notification();

        // One custom template serves as the collapsed content and, after build, as the expanded
        // view; its text views get the title, body, secondary text and receive time.
        RemoteViews mNotificationTemplate = new RemoteViews(context.getPackageName(), LayoutRes2.notificationLayout);
        if(bm != null) {
            mNotificationTemplate.setImageViewBitmap(R.id.icon, bm);
        } else {
            mNotificationTemplate.setImageViewResource(R.id.icon, config.getPlaceholderIcon());
        }
        mNotificationTemplate.setImageViewResource(R.id.small_icon, config.getSmallIcon());
        mNotificationTemplate.setTextViewText(R.id.text, msg.getTitle());
        mNotificationTemplate.setTextViewText(R.id.text2, msg.getBody());
        // The check is strictly above M, so on M and below the third text line keeps whatever the
        // layout defines.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            mNotificationTemplate.setTextViewText(R.id.text3, config.getSecondaryText());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(msg.getReceivedDate());
        // Gives 24-hour hours and minutes from the receive date in the device's default time zone;
        // for example, 9:05 pm gives "21:05".
        String formatDate = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        mNotificationTemplate.setTextViewText(R.id.time, formatDate);
        noti.contentView = mNotificationTemplate;

        NotificationCompat.Builder builder;
        // The channel is applied only when both the config and its channel id are set; otherwise
        // the builder is created without a channel.
        if (config != null && config.getChannelId() != null) {
            builder = new NotificationCompat.Builder(context, config.getChannelId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Asks for the system default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        if(bm != null) {
            builder.setLargeIcon(bm);
        } else {
            // Decodes the placeholder drawable for the large icon when the download gave nothing.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(), config.getPlaceholderIcon()));
        }
        // Tapping opens the content intent and, through auto-cancel, dismisses the notification.
        builder.setContentTitle(msg.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(intent)
                .setContentText(msg.getBody())
                .setSmallIcon(config.getSmallIcon())
                .setAutoCancel(true);

        Notification notification = builder.build();
        // Set after build so the custom template replaces whatever expanded view the builder
        // produced.
        notification.bigContentView = mNotificationTemplate;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two non-collapsed messages with the same pnId share an id, so the later one replaces the
        // earlier.
        mNotificationManager.notify(updateMessages ? 0 : msg.getId().hashCode(), notification);
    }
}
