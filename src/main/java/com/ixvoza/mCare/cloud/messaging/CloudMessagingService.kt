/*
 * Receives Firebase Cloud Messaging callbacks and republishes them on the app EventBus, as a
 * FirebaseMessageEvent or as a ServiceEvent tagged FIREBASE. Unlike the Push Kit service, it posts
 * on the callback's own thread, and subscribers move to an io thread themselves.
 */
package com.ixvoza.mCare.cloud.messaging

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.FirebaseMessageEvent
import com.ixvoza.mCare.events.ServiceEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mbe.sdk.ServiceType

class CloudMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.logInfo(LogCategory.NET, "Received new push message from ${remoteMessage.from}")
        EventBus.post(FirebaseMessageEvent(remoteMessage))
    }

    override fun onNewToken(token: String) {
        AppLogger.logInfo(LogCategory.NET, "Received new Firebase token.")
        EventBus.post(ServiceEvent(token, ServiceType.FIREBASE))
    }
}
