/*
 * Forwards push events from Firebase or HMS into the MBE SDK and registers the device with
 * PnManager. Incoming messages and tokens go to NotificationHelper, and any SDK exception is
 * caught and logged, so it never reaches the caller. initialize() must run before
 * registerEndpoint(). It installs the log listener and notification styling, then tries
 * PnManager.init, and only a successful init sets the sdkInitialized flag that registerEndpoint()
 * checks. initialize() registers notificationsReceiver for "newNotification" broadcasts whether or
 * not init succeeded, and unregisterReceiver() reverses that.
 */
package com.ixvoza.mCare.mbe

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.iid.FirebaseInstanceId
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.RemoteMessage
import com.lorvolix.mva.common.extensions.getAndroidId
import com.ixvoza.mCare.ConfigKey
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.cloud.messaging.BaseEventSubscriber
import com.ixvoza.mCare.cloud.messaging.isFirebaseMessageFromSender
import com.ixvoza.mCare.cloud.messaging.isHmsMessageFromProduct
import com.ixvoza.mCare.utils.AppInfo
import com.ixvoza.mCare.utils.DeviceInfo
import com.ixvoza.mCare.utils.MobileServicesUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mbe.sdk.Logger
import com.ixvoza.mbe.sdk.NotificationConfig
import com.ixvoza.mbe.sdk.NotificationHelper
import com.ixvoza.mbe.sdk.PnManager
import com.ixvoza.mbe.sdk.SdkConfig
import com.ixvoza.mbe.sdk.ServiceType
import kotlin.concurrent.thread

class MbeMessagingHandler (
   private val context: Context,
   private val logsListener: Logger.LogListener,
   private val notificationsReceiver: BroadcastReceiver,
   private val configurations: ConfigSource,
   private val deviceInfo: DeviceInfo,
   private val applicationInfo: AppInfo
) : BaseEventSubscriber() {

   /**
    * Marked volatile so that a write in initialize() is seen by registerEndpoint() when it is
    * called from another thread.
    */
   @Volatile
   private var sdkInitialized = false

   /**
    * GMS is checked first, so a device that has both GMS and HMS gets FIREBASE. A device with
    * neither gets UNKNOWN.
    */
   private fun detectServiceType(): ServiceType {
      return when {
         MobileServicesUtils.isGmsAvailable(context) -> ServiceType.FIREBASE
         MobileServicesUtils.isHmsAvailable(context) -> ServiceType.PUSH_KIT
         else                                        -> ServiceType.UNKNOWN
      }
   }

   /**
    * Used to retrieve Firebase and HCM tokens depending on the type of messaging service available in the device.
    */
   private fun retrieveToken(serviceType: ServiceType): String? {
      // UNKNOWN yields null, and registerEndpoint() then passes that null token on to PnManager.
      return when (serviceType) {
         ServiceType.UNKNOWN   -> null
         ServiceType.FIREBASE  -> FirebaseInstanceId.getInstance().token
         ServiceType.PUSH_KIT  -> HmsInstanceId.getInstance(context).id
      }
   }
   
   /**
    * Method called when new data is received from Firebase.
    */
   override fun onFirebaseMessage(remoteMessage: com.google.firebase.messaging.RemoteMessage?) {
      // A null message is ignored, and only messages that pass the sender check reach the SDK.
      remoteMessage?.let { firebaseMessage ->
         if (firebaseMessage.isFirebaseMessageFromSender(context)) {
            try {
               AppLogger.logInfo(AppLogger.LogCategory.MBE, "Handling new push message...")
               NotificationHelper.onFirebaseMessage(context, firebaseMessage)
            } catch (e: Exception) {
               AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MBE, "MBE SDK error", e)
            }
         }
      }
   }

   /**
    * Method called when new data is received from HMS.
    */
   override fun onHmsMessage(remoteMessage: RemoteMessage?) {
      // Same flow as the Firebase path, except that the filter is the product check on the HMS
      // message.
      remoteMessage?.let { hmsMessage ->
         if (hmsMessage.isHmsMessageFromProduct(context)) {
            try {
               AppLogger.logInfo(AppLogger.LogCategory.MBE, "Handling new push message...")
               NotificationHelper.onHuaweiMessage(context, hmsMessage)
            } catch (e: Exception) {
               AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MBE, "MBE SDK error", e)
            }
         }
      }
   }

   /**
    * Method called when a new token is received from Firebase/HMS.
    */
   override fun onTokenReceived(token: String?, serviceType: ServiceType?) {
      try {
         AppLogger.logInfo(AppLogger.LogCategory.MBE, "Handling new token...")
         // A null service type is replaced by UNKNOWN before the SDK call, but the token is passed
         // as received, even if it is null.
         NotificationHelper.onNewToken(context, token, serviceType ?: ServiceType.UNKNOWN)
      } catch (e: Exception) {
         AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MBE, "MBE SDK error", e)
      }
   }

   /**
    * Unregisters the notifications receiver.
    */
   fun unregisterReceiver() {
      // Reverses the registerReceiver call at the end of initialize(), using the same receiver
      // instance.
      LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationsReceiver)
   }

   /**
    * Endpoint registration.
    */

   fun registerEndpoint() {
      // The flag is false if initialize() never ran or PnManager.init threw, and in either case
      // nothing is registered.
      if (!sdkInitialized) {
         AppLogger.logError(AppLogger.LogCategory.MBE, "Notifications manager not initialized, skipping endpoint registration")
         return
      }

      // Each call starts a new thread, so repeated calls run registrations concurrently.
      // Exceptions inside the thread are not caught here, and the result is only logged.
      thread(start = true) {
         // The session MSISDN is the id passed to PnManager.register.
         var productId = Session.getInstance().getMsisdn()
         val serviceType = detectServiceType()
         // This can be null when no messaging service is detected.
         val deviceToken = retrieveToken(serviceType)

         val result = PnManager.getInstance().register(productId, "primary", deviceToken, serviceType)
         AppLogger.logDebug(AppLogger.LogCategory.MBE, "Register Endpoint result: $result")
      }

   }

   /**
    * MBE SDK initialization.
    */
   fun initialize() {
      // The listener is set before PnManager.init, so SDK log output produced during init reaches
      // logsListener.
      Logger.setListener(logsListener)

      // Setup notifications styling
      NotificationHelper.setConfig(NotificationConfig.NotificationConfigBuilder()
                                      .setChannelId("mCare")
                                      .setSmallIcon(R.drawable.logo_vodafone_notification)
                                      .setPlaceholderIcon(R.mipmap.ic_launcher)
                                      .setSecondaryText(applicationInfo.appName)
                                      .build())
      // An init failure is logged with its exception, and initialize() carries on, so the
      // broadcast receiver below is still registered.
      try {
         // The server URL and credentials come from ConfigSource, and the device id is the Android
         // id of the context.
         PnManager.init(SdkConfig.SdkConfigBuilder()
                           .setBaseUrl(configurations.getString(ConfigKey.CFG_PNMANAGER_URL))
                           .setCredentials(configurations.getString(ConfigKey.CFG_PNMANAGER_USERNAME),
                                           configurations.getString(ConfigKey.CFG_PNMANAGER_PASSWORD))
                           .setDeviceId(context.getAndroidId())
                           .setDeviceModel(deviceInfo.getDeviceModel())
                           .setAppId("YOUR_APP_ID")
                           .setAppName(applicationInfo.getGlobalAppName())
                           .setAppVersion(applicationInfo.getVersionNumber())
                           .build())
         // This line is reached only if init returned without throwing.
         sdkInitialized = true
      } catch (e: Exception) {
         AppLogger.logError(AppLogger.LogCategory.MBE, "Error initializing notifications manager: $e")
         AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MBE, "MBE SDK error", e)
      }

      // Get broadcasts sent by the MBE SDK.
      LocalBroadcastManager.getInstance(context).registerReceiver(notificationsReceiver, IntentFilter("newNotification"))
   }
}
