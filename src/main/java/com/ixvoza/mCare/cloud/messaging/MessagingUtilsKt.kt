/*
 * Extension checks that tell whether a push message came from this app's own configured sender,
 * for Firebase and Push Kit messages.
 */
package com.ixvoza.mCare.cloud.messaging

import android.content.Context
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.push.RemoteMessage
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.R

fun com.google.firebase.messaging.RemoteMessage.isFirebaseMessageFromSender(context: Context? = MCareApplication.instance): Boolean {
    from ?: return false
    // Case-sensitive match against the gcm_defaultSenderId resource; a null context gives a null
    // right side, so the result is false.
    return from.equals(context?.resources?.getString(R.string.gcm_defaultSenderId), ignoreCase = false)
}

fun RemoteMessage.isHmsMessageFromProduct(context: Context? = MCareApplication.instance): Boolean {
    from ?: return false
    // Matches the client/product_id entry of the AppGallery Connect config.
    return this.from ==  AGConnectServicesConfig.fromContext(context).getString("client/product_id")
}
