package com.ixvoza.mCare.events

import com.ixvoza.mCare.model.PushNotification

/**
 * Event for generic push notifications
 */
class NotificationEvent(val notification: PushNotification)
