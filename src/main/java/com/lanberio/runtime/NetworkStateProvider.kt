/*
 * Answers network queries for NetworkInfoProvider by delegating to one ConnectivityManager, which
 * is obtained on first use and shared by every method. Most methods pass an API-level floor and a
 * fallback value (UNKNOWN, null, an empty array or Unit) to runIfMinSdk and run the platform call
 * inside its block. Two methods reach hidden ConnectivityManager methods by reflection and report
 * failures to MonitorManager instead of throwing. Platform restrict-background codes are mapped to
 * the nested RestrictBackgroundStatus enum.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import androidx.annotation.RequiresApi
import com.tm.runtime.interfaces.NetworkInfoProvider
import com.tm.monitoring.MonitorManager
import com.tm.util.runIfMinSdk
import com.tm.util.isSdkAtMost
import com.tm.util.runIfMinSdk

/**
 * NetworkInfoProvider backed by [ConnectivityManager].
 */
@SuppressLint("MissingPermission", "SystemServiceDetected")
internal class NetworkStateProvider(private val context: Context) : NetworkInfoProvider {

    /**
     * The service is resolved once, on the first call to any method, and reused afterwards.
     */
    private val connectivityManagerLazy: ConnectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private val connectivityManager: ConnectivityManager
        get() = connectivityManagerLazy

    @TargetApi(Build.VERSION_CODES.N)
    override fun getRestrictBackgroundStatus(): RestrictBackgroundStatus {
        return connectivityManager.runIfMinSdk(Build.VERSION_CODES.N, RestrictBackgroundStatus.UNKNOWN) {
            // Maps the platform's restrictBackgroundStatus int through fromCode, so 3 becomes
            // ENABLED and any code outside 1..3 becomes UNKNOWN.
            RestrictBackgroundStatus.fromCode(restrictBackgroundStatus)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getNetworkInfo(network: Network?): NetworkInfo? {
        return connectivityManager?.runIfMinSdk(Build.VERSION_CODES.LOLLIPOP, null) {
            getNetworkInfo(network)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun getActiveNetwork(): Network? {
        return connectivityManager.runIfMinSdk(Build.VERSION_CODES.M, null) {
            activeNetwork
        }
    }

    override fun getTetheredIfaces(): Array<String>? {
        // Starts as an empty array, so callers get an empty array when the isSdkAtMost check fails
        // or when the reflective call throws.
        var result: Array<String>? = emptyArray()
        if (isSdkAtMost(Build.VERSION_CODES.M)) {
            // getTetheredIfaces is a hidden API, so it is reached by reflection
            try {
                result = ConnectivityManager::class.java
                    .getMethod("getTetheredIfaces")
                    .invoke(connectivityManager) as Array<String>
            } catch (th: Throwable) {
                MonitorManager.reportThrowable(th)
            }
        }
        return result
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getAllNetworks(): Array<Network> {
        return connectivityManager.runIfMinSdk(Build.VERSION_CODES.LOLLIPOP, emptyArray()) {
            allNetworks
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun registerNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        connectivityManager.runIfMinSdk(Build.VERSION_CODES.N, Unit) {
            // Registers for changes to the default network only. Release it with
            // unregisterNetworkCallback, passing the same callback object.
            registerDefaultNetworkCallback(networkCallback)
        }
    }

    override fun getActiveNetworkInfo(): NetworkInfo? {
        return connectivityManager?.activeNetworkInfo
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun unregisterNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        connectivityManager.runIfMinSdk(Build.VERSION_CODES.N, Unit) {
            unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * Returns a tri-state value: 1 when the hidden getMobileDataEnabled returns true and 0 when it
     * returns false. It returns -1 when the reflective lookup or the call throws an Exception,
     * after reporting that exception to MonitorManager.
     */
    override fun getMobileDataEnabled(): Int {
        if (connectivityManager != null) {
            try {
                val enabled = ConnectivityManager::class.java
                    .getMethod("getMobileDataEnabled")
                    .invoke(connectivityManager) as Boolean
                return if (enabled) 1 else 0
            } catch (e: Exception) {
                MonitorManager.reportException(e)
            }
        }
        return -1
    }

    override fun isActiveNetworkMetered(): Boolean {
        return connectivityManager?.isActiveNetworkMetered ?: false
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getLinkProperties(network: Network?): LinkProperties? {
        return connectivityManager?.runIfMinSdk(Build.VERSION_CODES.LOLLIPOP, null) {
            getLinkProperties(network)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getNetworkCapabilities(network: Network?): NetworkCapabilities? {
        return connectivityManager?.runIfMinSdk(Build.VERSION_CODES.LOLLIPOP, null) {
            getNetworkCapabilities(network)
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    enum class RestrictBackgroundStatus(val value: Int) {
        UNKNOWN(0),
        DISABLED(1),
        WHITELISTED(2),
        ENABLED(3);

        companion object {
            /**
             * Codes not listed here, including 0, fall to UNKNOWN, so value and fromCode
             * round-trip for all four constants.
             */
            fun fromCode(code: Int): RestrictBackgroundStatus = when (code) {
                1 -> DISABLED
                2 -> WHITELISTED
                3 -> ENABLED
                else -> UNKNOWN
            }
        }
    }
}
