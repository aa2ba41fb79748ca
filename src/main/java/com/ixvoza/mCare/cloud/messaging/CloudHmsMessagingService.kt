/*
 * Receives Huawei Push Kit callbacks and republishes them on the app EventBus, as a
 * RemoteMessageEvent or as a ServiceEvent tagged PUSH_KIT, for BaseEventSubscriber subclasses.
 */
package com.ixvoza.mCare.cloud.messaging

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.RemoteMessageEvent
import com.ixvoza.mCare.events.ServiceEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mbe.sdk.ServiceType
import kotlin.concurrent.thread

class CloudHmsMessagingService : HmsMessageService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Logging and posting run on a new thread for each call, so the callback returns at once,
        // and two close events may be posted in either order.
        thread {
            AppLogger.logInfo(LogCategory.NET, "Received new Push Kit message from ${remoteMessage.from}")
            EventBus.post(RemoteMessageEvent(remoteMessage))
        }
    }

    override fun onNewToken(token: String) {
        thread {
            AppLogger.logInfo(LogCategory.NET, "Received new Push Kit token.")
            EventBus.post(ServiceEvent(token, ServiceType.PUSH_KIT))
        }
    }
}
