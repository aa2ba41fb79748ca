/*
 * Exchanges a NearbyMessage between devices over the HMS Nearby discovery and transfer engines,
 * using a mesh policy. The publishing side scans and requests a connection to each endpoint it
 * finds, while the subscribing side broadcasts. Both roles share one ConnectCallback, which
 * accepts each established connection and, once a result reports status 0, sends the current
 * message bytes. Received byte payloads are stored per endpoint and handed to every registered
 * NearbyListener as added, and a disconnect reports the stored message as removed. publish must
 * set the message before connections complete, since onResult sends nothing while it is null.
 */
package com.ixvoza.mCare.nearby

import android.content.Context
import com.huawei.hms.nearby.Nearby
import com.huawei.hms.nearby.discovery.BroadcastOption
import com.huawei.hms.nearby.discovery.ConnectCallback
import com.huawei.hms.nearby.discovery.ConnectInfo
import com.huawei.hms.nearby.discovery.ConnectResult
import com.huawei.hms.nearby.discovery.DiscoveryEngine
import com.huawei.hms.nearby.discovery.Policy
import com.huawei.hms.nearby.discovery.ScanEndpointCallback
import com.huawei.hms.nearby.discovery.ScanEndpointInfo
import com.huawei.hms.nearby.discovery.ScanOption
import com.huawei.hms.nearby.transfer.Data
import com.huawei.hms.nearby.transfer.DataCallback
import com.huawei.hms.nearby.transfer.TransferEngine
import com.huawei.hms.nearby.transfer.TransferStateUpdate
import com.ixvoza.mCare.nearby.TaskLogger.observeTask
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Uses the Discover Engine and Transfer Engine to subscribe and publish Messages.
 * <p>
 * This class is dependant on the HMS SDK, thus it should only used when an isHmsAvailable() returns true
 */
class HuaweiNearbyManager(context: Context) {
    private val policy = Policy.POLICY_MESH
    private val discoveryEngine: DiscoveryEngine = Nearby.getDiscoveryEngine(context)
    private val transferEngine: TransferEngine = Nearby.getTransferEngine(context)
    private val broadcastOption: BroadcastOption =
        BroadcastOption.Builder().setPolicy(policy).build()
    private val scanOption: ScanOption = ScanOption.Builder().setPolicy(policy).build()
    /**
     * subscribe appends without checking for duplicates, so a listener added twice is notified
     * twice, and unsubscribe removes only one occurrence.
     */
    private val subscribers: MutableList<NearbyListener> = ArrayList()
    /**
     * Holds the last message received from each endpoint id; a later payload from the same
     * endpoint overwrites the earlier one, and notifyMessageLost reports this entry when the
     * endpoint disconnects.
     */
    private val messagesByEndpoint: MutableMap<String, NearbyMessage> = LinkedHashMap()
    /**
     * Shared by the scanning (publish) and broadcasting (subscribe) roles, so every connection
     * goes through the same accept, send and disconnect handling, whichever side started it.
     */
    private val connectCallback: ConnectCallback = object : ConnectCallback() {
        // Created once and passed to every acceptConnect, so data from all connections reaches
        // this manager's onDataReceived.
        private val dataCallback: DataCallback = HuaweiDataCallback(this@HuaweiNearbyManager)
        override fun onEstablish(endpoint: String?, connectInfo: ConnectInfo?) {
            AppLogger.logDebug(
                LogCategory.UI,
                "connectionCallback.onEstablish $endpoint ${connectInfo?.endpointName}"
            )
            // Accepts every connection without checking the remote endpoint, and registers
            // dataCallback so that payloads from it are delivered.
            observeTask(
                discoveryEngine.acceptConnect(endpoint, dataCallback),
                "connectionCallback.onEstablish.acceptConnect"
            )
        }

        override fun onResult(endpoint: String?, connectResult: ConnectResult?) {
            val status = connectResult?.status
            val statusCode = status?.statusCode
            AppLogger.logDebug(
                LogCategory.UI,
                "connectionCallback.onResult $endpoint $statusCode ${this@HuaweiNearbyManager.message}"
            )
            //Only sends data to remote endpoints which succeeded the connection.
            val message = this@HuaweiNearbyManager.message
            // The message is read when the callback fires, so before any publish or after
            // stopPublishing nothing is sent, even on a successful connection.
            if (message == null) {
                AppLogger.logDebug(
                    LogCategory.UI,
                    "connectionCallback.onResult No message to send"
                )
                return
            }
            // Only a status code of 0 triggers sendData; any other code, or a missing result, is
            // only logged.
            if (statusCode != null && statusCode == 0) {
                val data = Data.fromBytes(message.content)
                observeTask(
                    transferEngine.sendData(endpoint, data),
                    "connectionCallback.onResult.sendData"
                )
            }
        }

        override fun onDisconnected(endpoint: String?) {
            AppLogger.logDebug(LogCategory.UI, "connectionCallback.onDisconnected $endpoint")
            // Without an endpoint id there is no key to look up in messagesByEndpoint.
            if (endpoint == null) return
            notifyMessageLost(endpoint)
        }
    }
    /**
     * Declared after connectCallback but read only when its callbacks fire, so the order of
     * initialization does not matter here.
     */
    private var message: NearbyMessage? = null
    /**
     * Holds the scanner from the latest publish, so that unsubscribe can disconnect the endpoints
     * it requested connections to.
     */
    private var scanCallback: HuaweiEndpointScanner? = null

    private fun notifyMessageLost(endpoint: String) {
        // An endpoint that never sent a handled payload has no entry, and its disconnect notifies
        // no one.
        val nearbyMessage = messagesByEndpoint[endpoint]
        if (nearbyMessage == null) {
            AppLogger.logDebug(
                LogCategory.UI,
                "onMessageLost No active message for $endpoint"
            )
            return
        }
        for (subscriber in subscribers) {
            subscriber.onItemRemoved(nearbyMessage)
        }
    }

    private fun onDataReceived(endpoint: String, data: Data?) {
        AppLogger.logDebug(
            LogCategory.UI,
            "onMessageReceived found message for $endpoint data: $data"
        )
        if (data == null) {
            return
        }
        // Only data whose type is 2 is handled; any other type is dropped without notifying
        // subscribers.
        if (data.type != 2) {
            return
        }
        val payload: ByteArray = data.asBytes()
        // String(payload) decodes with the platform default charset and is used only for logging.
        AppLogger.logDebug(LogCategory.UI, "onMessageReceived " + String(payload))
        val nearbyMessage = NearbyMessage(payload)
        // The message is stored before subscribers are notified, so a later disconnect of this
        // endpoint reports this same message as removed.
        messagesByEndpoint[endpoint] = nearbyMessage
        for (subscriber in subscribers) {
            subscriber.onItemAdded(nearbyMessage)
        }
    }

    private class HuaweiEndpointScanner(
        private val discoveryEngine: DiscoveryEngine, private val connectCallback: ConnectCallback,
        private val endpointName: String
    ) : ScanEndpointCallback() {

        /**
         * A set, so an endpoint found more than once is recorded once, even though a connection is
         * requested on every onFound.
         */
        private val discoveredEndpoints: MutableSet<String> = HashSet<String>()

        fun disconnectEndpoints() {
            for (endpoint in discoveredEndpoints) {
                AppLogger.logDebug(
                    LogCategory.UI, "ScanEndpointCallbackForEndpoint.disconnectEndpoints calling disconnect on $endpoint"
                )
                discoveryEngine.disconnect(endpoint)
            }
            discoveredEndpoints.clear()
        }

        override fun onFound(endpoint: String?, scanEndpointInfo: ScanEndpointInfo?) {
            AppLogger.logDebug(
                LogCategory.UI, "ScanEndpointCallbackForEndpoint.onFound $endpoint " +
                        scanEndpointInfo?.name
            )
            if (endpoint == null) {
                return
            }
            observeTask(
                discoveryEngine.requestConnect(endpointName, endpoint, connectCallback),
                "ScanEndpointCallbackForEndpoint"
            )
            // Recorded after the connection request is issued; the outcome of that request arrives
            // later through connectCallback.
            discoveredEndpoints.add(endpoint)
        }

        /**
         * Only logs: a lost endpoint stays in discoveredEndpoints until disconnectEndpoints runs.
         */
        override fun onLost(endpoint: String?) {
            AppLogger.logDebug(
                LogCategory.UI, "ScanEndpointCallbackForEndpoint.Lost $endpointName -> $endpoint"
            )
        }
    }

    private class HuaweiDataCallback(private val manager: HuaweiNearbyManager) : DataCallback() {
        override fun onReceived(endpoint: String?, data: Data?) {
            val type = data?.type
            AppLogger.logDebug(LogCategory.UI, "connectionCallback.OnReceived $endpoint $type")
            if (endpoint == null) return
            manager.onDataReceived(endpoint, data)
        }

        override fun onTransferUpdate(endpoint: String?, update: TransferStateUpdate?) {
            AppLogger.logDebug(
                LogCategory.UI,
                "connectionCallback.onTransferUpdate $endpoint ${update?.status}"
            )
        }
    }

    /**
     * Replaces any earlier message and scanner; the new scanner requests a connection to each
     * endpoint it finds, under endpointName.
     */
    fun publish(endpointName: String, nearbyMessage: NearbyMessage) {
        message = nearbyMessage
        scanCallback = HuaweiEndpointScanner(discoveryEngine, connectCallback, endpointName)
        observeTask(
            discoveryEngine.startScan("com.ixvoza.mCare", scanCallback, scanOption),
            "publish.startScan"
        )
    }

    fun subscribe(endpointName: String, subscriber: NearbyListener) {
        subscribers.add(subscriber)
        discoveryEngine.startBroadcasting(
            endpointName,
            "com.ixvoza.mCare",
            connectCallback,
            broadcastOption
        )
    }

    /**
     * Stopping the scan ends new connection requests; clearing message makes any later onResult
     * send nothing.
     */
    fun stopPublishing() {
        discoveryEngine.stopScan()
        message = null
    }

    /**
     * Tears down both roles: the endpoints the scanner connected to, the broadcast and all
     * remaining connections. Broadcasting stops even if other subscribers are still registered,
     * and a null subscriber removes nothing.
     */
    fun unsubscribe(subscriber: NearbyListener?) {
        scanCallback?.disconnectEndpoints()
        discoveryEngine.stopBroadcasting()
        discoveryEngine.disconnectAll()
        subscribers.remove(subscriber)
    }
}
