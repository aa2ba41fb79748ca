package com.ixvoza.mCare.nearby

import android.app.Activity
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.gms.nearby.messages.PublishCallback
import com.google.android.gms.nearby.messages.PublishOptions
import com.google.android.gms.nearby.messages.SubscribeCallback
import com.google.android.gms.nearby.messages.SubscribeOptions
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Uses the Subscribe and Publish part of the NearbyAPI to handle these actions asynchronously.
 * <p>
 * This class is dependant on the GooglePlay Services, thus it should only used when an isGmsAvailable() returns true
 */
internal class GoogleNearbyManager {

    /**
     * Maps the NearbyMessage Model to a GooglePlay Message Object.
     */
    private val messages = HashMap<NearbyMessage, Message>()

    /**
     * Maps the NearbyListener interface used by the app to its GooglePlay MessageListener.
     */
    private var subscriptions = HashMap<NearbyListener, MessageListener>()

    /**
     * These handlers only log. A failed publish or subscribe still leaves its entry in the maps
     * above.
     */
    private fun onPublishSuccess(void: Void?) {
        AppLogger.logDebug(LogCategory.UI, "Google Nearby: OnSuccessListener invoked at publish")
    }

    private fun onPublishFailure(e: Exception) {
        AppLogger.logDebugWithThrowable(LogCategory.UI, "Google Nearby: OnFailureListener invoked at publish", e)
    }

    private fun onSubscribeSuccess(void: Void?) {
        AppLogger.logDebug(LogCategory.UI, "Google Nearby: OnSuccessListener invoked at subscribe")
    }

    private fun onSubscribeFailure(e: Exception) {
        AppLogger.logDebugWithThrowable(LogCategory.UI, "Google Nearby: OnFailureListener invoked at subscribe", e)
    }

    private fun onUnpublishSuccess(void: Void?) {
        AppLogger.logDebug(LogCategory.UI, "Google Nearby: OnSuccessListener invoked at unpublish")
    }

    private fun onUnpublishFailure(e: Exception) {
        AppLogger.logDebugWithThrowable(LogCategory.UI, "Google Nearby: OnFailureListener invoked at unpublish", e)
    }

    private fun onUnsubscribeSuccess(void: Void?) {
        AppLogger.logDebug(LogCategory.UI, "Google Nearby: OnSuccessListener invoked at unsubscribe")
    }

    private fun onUnsubscribeFailure(e: Exception) {
        AppLogger.logDebugWithThrowable(LogCategory.UI, "Google Nearby: OnFailureListener invoked at unsubscribe", e)
    }

    /**
     * Sends a NearbyMessage to the GooglePlay NearbyAPI and callbacks for all OnSuccess or OnFailure scenarios.
     *
     * @param activity    the current Activity
     * @param nearbyMessage the message to be published
     */
    fun publish(activity: Activity, nearbyMessage: NearbyMessage?) {
        // A null message is logged and skipped, so nothing is sent or stored.
        if (nearbyMessage == null) {
            AppLogger.logDebug(LogCategory.UI, "Couldn't publish, message null.")
            return
        }
        val message = Message(nearbyMessage.content)
        // Kept so unpublish can pass back the Message built here. Publishing equal content again
        // replaces the stored Message.
        messages[nearbyMessage] = message
        Nearby.getMessagesClient(activity).publish(message, PublishOptions.Builder().setCallback(GooglePublishCallback()).build())
                // add successListener for debugging purposes
                .addOnSuccessListener { void: Void? -> onPublishSuccess(void) }
                // add failureListener
                .addOnFailureListener { e: Exception -> onPublishFailure(e) }
    }

    /**
     * Subscribes the subscriber to the GooglePlay NearbyAPI and callbacks for all OnSuccess or OnFailure scenarios.
     *
     * @param activity    the current Activity
     * @param subscriber the listener notified of found and lost messages
     */
    fun subscribe(activity: Activity, subscriber: NearbyListener) {
        val listener = GoogleMessageListener(subscriber)
        // One MessageListener is kept per subscriber. Subscribing the same subscriber again
        // replaces the entry, and unsubscribe then targets only the newest listener.
        subscriptions[subscriber] = listener
        Nearby.getMessagesClient(activity)
                .subscribe(
                        listener,
                        SubscribeOptions.Builder()
                                .setCallback(GoogleSubscribeCallback())
                                .build(),
                )
                // add successListener for debugging purposes
                .addOnSuccessListener { void: Void? -> onSubscribeSuccess(void) }
                // add failureListener
                .addOnFailureListener { e: Exception -> onSubscribeFailure(e) }
    }

    /**
     * Tries to unpublish the NearbyMessage from the internal Model with the GooglePlay NearbyAPI and retrieves all OnSuccess or OnFailure scenarios.
     *
     * @param activity    the current Activity
     * @param nearbyMessage the message to be unpublished.
     */
    fun unpublish(activity: Activity, nearbyMessage: NearbyMessage?) {
        if (nearbyMessage == null) {
            AppLogger.logDebug(LogCategory.UI, "Couldn't unpublish, message null.")
            return
        }
        // Lookup relies on NearbyMessage content equality, so a separate NearbyMessage holding the
        // same bytes finds the Message stored by publish.
        val message = messages.remove(nearbyMessage)
        if (message == null) {
            AppLogger.logDebug(LogCategory.UI, "Couldn't unpublish, message not found.")
            return
        }
        Nearby.getMessagesClient(activity).unpublish(message)
                // add successListener for debugging purposes
                .addOnSuccessListener { void: Void? -> onUnpublishSuccess(void) }
                // add failureListener
                .addOnFailureListener { e: Exception -> onUnpublishFailure(e) }
    }

    /**
     * Unsubscribes the subscriber and retrieves all OnSuccess or OnFailure scenarios.
     *
     * @param activity    the current Activity
     * @param subscriber the listener to be unsubscribed.
     */
    fun unsubscribe(activity: Activity, subscriber: NearbyListener?) {
        if (subscriber == null) {
            AppLogger.logDebug(LogCategory.UI, "Couldn't unsubscribe, subscriber null.")
            return
        }
        // Only subscribers registered through subscribe are found here; any other is logged and
        // ignored.
        val subscription = subscriptions.remove(subscriber)
        if (subscription == null) {
            AppLogger.logDebug(LogCategory.UI, "Couldn't unsubscribe, subscription missing.")
            return
        }
        Nearby.getMessagesClient(activity).unsubscribe(subscription)
                // add successListener for debugging purposes
                .addOnSuccessListener { void: Void? -> onUnsubscribeSuccess(void) }
                // add failureListener
                .addOnFailureListener { e: Exception -> onUnsubscribeFailure(e) }
    }

    /**
     * Expiry is only logged. The messages and subscriptions maps are not updated when a publish or
     * subscription expires.
     */
    class GooglePublishCallback : PublishCallback() {
        override fun onExpired() {
            AppLogger.logDebug(LogCategory.UI, "Google Nearby: onExpired invoked on PublishCallback")
        }
    }

    class GoogleSubscribeCallback : SubscribeCallback() {
        override fun onExpired() {
            AppLogger.logDebug(LogCategory.UI, "Google Nearby: onExpired invoked on SubscribeCallback")
        }
    }

    /**
     * Each found or lost Message is wrapped in a new NearbyMessage. Since equality is by content,
     * a subscriber can match an onItemRemoved to the earlier onItemAdded.
     */
    class GoogleMessageListener(private val subscriber: NearbyListener) : MessageListener() {
        override fun onFound(message: Message) {
            super.onFound(message)
            val content = message.content
            subscriber.onItemAdded(NearbyMessage(content))
        }

        override fun onLost(message: Message) {
            super.onLost(message)
            val content = message.content
            subscriber.onItemRemoved(NearbyMessage(content))
        }
    }
}
