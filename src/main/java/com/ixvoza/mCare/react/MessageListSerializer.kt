/*
 * Converts a possibly null list of notifications into a JSON string whose single "messages" key
 * holds an array of MessageCenterMessage entries built from each notification.
 */
package com.ixvoza.mCare.react

import com.ixvoza.mCare.model.MessageCenterMessage
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mCare.utils.json.JsonMapper

object MessageListSerializer {

    fun serializeMessages(messages: List<NotificationProduct>?): String {
        // A null list produces an empty array instead of a missing key. The read flag is the
        // inverse of isUnread. The title is filled only for PushNotification instances and is null
        // for every other type.
        val content = mapOf(
            "messages" to (messages?.map { notification ->
                MessageCenterMessage(
                        notification.id,
                        notification.messageType.channel,
                        !notification.isUnread,
                        notification.image.toString(),
                        notification.name,
                        notification.date?.time,
                        (notification as? PushNotification)?.notification?.title,
                        notification.shortDescription
                )
            } ?: emptyList()).toTypedArray()
        )
        return JsonMapper.getInstance().toJson(content)
    }
}
