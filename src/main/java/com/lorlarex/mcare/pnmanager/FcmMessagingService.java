/*
 * Handles incoming push messages. Each message with a pnId is first acknowledged to the server
 * over HTTP, and only a 200 or 201 reply lets it go on. An accepted message is parsed into a
 * PushNotification. When the app is not in the foreground it is shown in the status bar through a
 * custom RemoteViews layout. Every accepted message is also announced to in-app listeners by a
 * local broadcast. A message without a pnId, or one whose acknowledgement fails, is logged and
 * dropped.
 */
package com.lorlarex.mcare.pnmanager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.List;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug("New notification received!");
        // Stays -1 unless the acknowledgement request runs, so a message without a pnId fails the
        // status check below and is discarded.
        int acknowledgeStatusCode = -1;

     // The device's ANDROID_ID becomes the last path segment of the acknowledgement URL.
     String andRoidId= Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
          // The acknowledgement URL is the base URL, then ack/vf-pt/, the pnId and the device id,
          // each followed by a slash. The returned HTTP status alone decides whether the message
          // is kept.
          if(remoteMessage.getData().get("pnId")!=null){
              //act as ack
              acknowledgeStatusCode = NetworkClient.getStatusCode(NetworkClient.getBaseUrl() + "ack/vf-pt/" + remoteMessage.getData().get("pnId")+"/"+andRoidId +"/");
              Logger.debug("ACK Endpoint status code: " + acknowledgeStatusCode);
          }
        if( acknowledgeStatusCode == HttpURLConnection.HTTP_OK
                || acknowledgeStatusCode == HttpURLConnection.HTTP_CREATED
                ) {
            // Parsing only happens after a successful acknowledgement, so unacknowledged messages
            // never reach the UI.
            PushNotification pushNotification = NotificationParser.parse(getApplicationContext(), remoteMessage);

            if (remoteMessage.getData().size() > 0) {
                Logger.debug("Message data payload: " + remoteMessage.getData());
            } else {
                Logger.debug("No data payload");
            }

            if (remoteMessage.getNotification() != null) {
                Logger.debug("Message data payload: {Title: " + remoteMessage.getNotification().getTitle() + ", Body: " + remoteMessage.getNotification().getBody() + " Sound: " + remoteMessage.getNotification().getSound());
            } else {
                Logger.debug("No notification payload");
            }
            if (isAppInBackground(getApplicationContext())) {
                // An empty collapse key, or one containing "not", passes false and gives the
                // notification its own id. Any other key passes true, so the notification reuses
                // id 0 and replaces the previous one.
                showNotification(pushNotification, TextUtils.isEmpty(remoteMessage.getCollapseKey()) || remoteMessage.getCollapseKey().contains("not") ? false : true);
            } else {
                Logger.debug("Notification " + pushNotification.getId() + " won't go to to status bar. It will be displayed in app.");
            }
            // Sent whether or not a status bar notification was shown, so the open app can show
            // the message itself.
            broadcastNewNotification(pushNotification.getId());
        }else{
            Logger.debug("Acknowledge failed: notification discarded");
        }

    }

    /**
     * Builds one notification whose collapsed and expanded views use the same custom layout. The
     * flag chooses between replacing a single shared entry and posting one entry per pnId.
     */
    private void showNotification(PushNotification pushNotification, boolean getLatestNotification) {
        ComponentName cc = new ComponentName(this, "com.ixvoza.mCare.ui.NotificationReceiverActivity");
        Intent notificationIntent = new Intent().setComponent(cc);
        // Set the Data and Category attributes of the Intent.
        notificationIntent.setData(Uri.parse(pushNotification.getUrl()).buildUpon().build());
        // A fresh action per call makes each Intent distinct, so FLAG_UPDATE_CURRENT with request
        // code 0 does not overwrite the data and extras of an earlier pending notification.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.putExtra("mId", pushNotification.getId());
        //Creating a pending intent and wrapping our intent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Icons are looked up by resource name at runtime. getIdentifier returns 0 when the name
        // is absent from the package.
        int resIcon = getApplicationContext().getResources().getIdentifier("logo_vodafone_notification", "drawable", getApplicationContext().getPackageName());
        int resImage = getApplicationContext().getResources().getIdentifier("ic_launcher", "mipmap", getApplicationContext().getPackageName());

        Notification notification = new Notification();
        final RemoteViews remoteViews = new RemoteViews(getPackageName(), AppResources.Layout.custom_notification);
        remoteViews.setImageViewResource(AppResources.Id.notification_big_icon, resImage);
        remoteViews.setImageViewResource(AppResources.Id.notification_small_icon, resIcon);
        remoteViews.setTextViewText(AppResources.Id.notification_title, pushNotification.getTitle());
        remoteViews.setTextViewText(AppResources.Id.notification_body, pushNotification.getBody());
        // The header text is only filled in on API levels above 23.
        if (Build.VERSION.SDK_INT > 23) {
            remoteViews.setTextViewText(AppResources.Id.notification_header_text, getAppName());
        }
        Calendar c = Calendar.getInstance();
        c.setTime(pushNotification.getDate());
        // Shows the notification's date as 24-hour hours and minutes. For example, 9:05 in the
        // morning becomes "09:05".
        final String time = String.format("%02d:%02d",
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
        remoteViews.setTextViewText(AppResources.Id.notification_date, time);
        notification.contentView = remoteViews;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "mCare");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= 19) {
            mBuilder.setDefaults(-1);
        } else {
            mBuilder.setDefaults(5);
        }
        android.app.Notification androidNotification = mBuilder
                .setContentTitle((CharSequence) pushNotification.getTitle())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setContentText(pushNotification.getBody())
                .setSmallIcon(resIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), resImage))
                .setAutoCancel(true)
                .build();
        // The same RemoteViews also serves as the expanded layout on Jelly Bean and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            androidNotification.bigContentView=remoteViews;
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        int id = 0;
        // With id 0, each new notification replaces the last. Otherwise the id is the hash of the
        // pnId, so the same pnId arriving twice updates its own entry.
        if (!getLatestNotification) {
            id = (int) pushNotification.getId().hashCode();
        }
        mNotificationManager.notify(id, androidNotification);

    }

    /**
     * Broadcasts the id of a newly received notification to local listeners.
     *
     * @param pnId The notification id.
     */
    protected void broadcastNewNotification(String pnId) {
        Intent intent = new Intent("newNotification");
        intent.putExtra("pnId", pnId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Logger.debug("Broadcast sent (new notification): " + pnId);
    }

    /**
     * Description: Fetch an application's explicit name.
     *
     * @return Application name.
     */
    public String getAppName() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // A missing package leaves applicationInfo null, and the method then returns "Unknown"
            // instead of throwing.
            applicationInfo = packageManager.getApplicationInfo(getApplicationContext().getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Checks if an application is in background instead of foreground.
     *
     * @param context A context.
     * @return Is app running in the background or not.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // A null or empty process list falls through to true, so the app counts as in the
        // background.
        if (runningProcesses != null && !runningProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // The app is in the foreground only if a process named exactly like the package
                // has foreground importance.
                if (context.getPackageName().equals(processInfo.processName) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;

    }

}
