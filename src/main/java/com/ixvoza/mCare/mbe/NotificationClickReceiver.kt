/*
 * Handles a notification-click broadcast. It takes the "pnId" extra, searches the SDK's
 * NotificationDatabase for that id and, when exactly one notification matches, posts it on the
 * EventBus as an MbeNotificationEvent.
 */
package com.ixvoza.mCare.mbe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.MbeNotificationEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mbe.sdk.PushNotification
import com.ixvoza.mbe.sdk.NotificationBuilder
import com.ixvoza.mbe.sdk.NotificationDatabase

class NotificationClickReceiver : BroadcastReceiver() {

   @Suppress("NestedBlockDepth")
   override fun onReceive(context: Context, intent: Intent) {
      // Null when the intent has no "pnId" extra, and the search then runs with a null id.
      val pnId = intent.getStringExtra("pnId")
      val nb = NotificationBuilder().withId(pnId)
      // Only a single match is posted. A null or empty result, or more than one match, is only
      // logged as a warning.
      val result = NotificationDatabase.getInstance(context).searchNotifications(nb, null, true)
      if (result.isNullOrEmpty()) {
         AppLogger.logWarning(AppLogger.LogCategory.NOTIFS, "Notification not found [Notification ID: $pnId]")
      } else if (result.size > 1) {
         AppLogger.logWarning(AppLogger.LogCategory.NOTIFS,
                              "Found more than one notification with the same ID [Notification ID: $pnId]")
      } else {
         val notification: PushNotification = result[0]
         EventBus.post(MbeNotificationEvent(notification))
      }
   }
}
