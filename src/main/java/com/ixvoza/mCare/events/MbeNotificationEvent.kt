/*
 * Wraps an SDK push notification, converting it once, at construction, into the app's
 * PushNotification model.
 */
package com.ixvoza.mCare.events

import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mbe.sdk.PushNotification as MbePushNotification

/**
 * Event for mbe push notifications
 */
class MbeNotificationEvent(mbeNotification: MbePushNotification) {
    val notification = PushNotification(mbeNotification)
}
