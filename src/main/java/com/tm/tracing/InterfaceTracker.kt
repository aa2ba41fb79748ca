/*
 * Tracks which network interface carries tethered traffic and how many bytes it has received and
 * sent since counting on it began. Each update picks an interface, first from the runtime's
 * tethered list and otherwise by probing fixed name groups under /sys/class/net, and sets
 * interfaceType. It then advances rxDelta and txDelta against a stored baseline, or clears them
 * when the interface or type changes. Reported names are persisted to app preferences joined with
 * '#' and reloaded at construction.
 */
package com.tm.tracing

import com.tm.device.NetworkCounters
import com.tm.prefs.local.AppPrefs
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.NetworkInfoProvider
import com.tm.runtime.interfaces.WifiInfoProvider

class InterfaceTracker {

    private val connectivity: WifiInfoProvider = DeviceRuntime.getWifiInfoProvider()
    private val interfaceSource: NetworkInfoProvider = DeviceRuntime.getNetworkInfoProvider()
    /**
     * 0 when nothing is found, 1 to 3 for the group key of the interface, or 4 when a reported
     * tethered interface matches no group; only update writes it.
     */
    var interfaceType = 0
        private set
    /**
     * Value of interfaceType at the end of the previous update, compared to decide whether
     * counting can continue.
     */
    private var lastInterfaceType = 0
    var rxDelta = 0L
        private set
    var txDelta = 0L
        private set
    /**
     * Byte counts at the start of the current measurement, keyed by COUNTER_INDEX_RX and
     * COUNTER_INDEX_TX; when empty, the next updateCounters call takes the current counts as the
     * new baseline.
     */
    private val counterBaseline = HashMap<Int, Long>(2)

    /**
     * mapOf keeps insertion order, so the fallback search in update tries the Wi-Fi names first,
     * then USB, then Bluetooth, and the names within each list in the order given.
     */
    private val interfaceGroups = mapOf(
        TETHERING_WIFI to listOf("wlan0", "wl0.1", "swlan0"),
        TETHERING_USB to listOf("rndis0", "usb0"),
        TETHERING_BLUETOOTH to listOf("bt-pan", "bnep0")
    )

    private val knownInterfaces: MutableSet<String> = HashSet<String>()
    private var lastInterfaceName = "unknown"

    companion object {
        private const val KNOWN_INTERFACE_SEPARATOR = "#"
        private const val INTERFACE_TETHERED = 4
        private const val INTERFACE_UNKNOWN = 0
        private const val TETHERING_WIFI = 1
        private const val TETHERING_USB = 2
        private const val TETHERING_BLUETOOTH = 3
        private const val COUNTER_INDEX_RX = 1
        private const val COUNTER_INDEX_TX = 2
    }

    init {
        loadKnownInterfaces()
    }

    private fun firstExistingInterface(candidates: List<String>): String? {
        return candidates.firstOrNull { interfaceExists(it) }
    }

    /**
     * Writes the whole set back to preferences only when the name is new, so repeated updates with
     * the same interface do not rewrite the stored value.
     */
    private fun rememberInterface(name: String) {
        if (name !in knownInterfaces) {
            knownInterfaces += name
            AppPrefs.setUnknownTetheringInterface(joinKnownInterfaces())
        }
    }

    private fun interfaceExists(name: String): Boolean {
        return java.io.File("/sys/class/net/$name").exists()
    }

    /**
     * On the first call after a reset the baseline is empty, so both deltas come out 0; later
     * calls subtract the baseline, e.g. rx of 1000 then 1500 bytes gives rxDelta 500.
     */
    private fun updateCounters(name: String) {
        val rx = NetworkCounters.getRxBytes(name)
        val tx = NetworkCounters.getTxBytes(name)
        if (counterBaseline.isEmpty()) {
            counterBaseline[COUNTER_INDEX_RX] = rx
            counterBaseline[COUNTER_INDEX_TX] = tx
        }
        rxDelta = 0
        txDelta = 0
        if (counterBaseline.containsKey(COUNTER_INDEX_RX)) {
            rxDelta = rx - counterBaseline[COUNTER_INDEX_RX]!!
        }

        if (counterBaseline.containsKey(COUNTER_INDEX_TX)) {
            txDelta = tx - counterBaseline[COUNTER_INDEX_TX]!!
        }
    }

    /**
     * update uses this both to accept a Wi-Fi group name and to treat an unmatched tethered
     * interface as Wi-Fi.
     */
    private val isMobileConnected: Boolean
        get() = !connectivity.isWifiSecured && connectivity.isDhcpActive

    private fun loadKnownInterfaces() {
        val raw = AppPrefs.getUnknownTetheringInterface()
        if (raw != null) {
            knownInterfaces.addAll(raw.split(KNOWN_INTERFACE_SEPARATOR))
        }
    }

    fun joinKnownInterfaces(): String {
        return knownInterfaces.joinToString(KNOWN_INTERFACE_SEPARATOR)
    }

    private fun resetCounters() {
        rxDelta = 0
        txDelta = 0
        counterBaseline.clear()
    }

    fun update() {
        // A reported tethered name counts only if it also exists under /sys/class/net; the first
        // such name wins.
        var tetherName: String? = interfaceSource.tetheredIfaces.firstOrNull { interfaceExists(it) }

        if (tetherName == null) {
            interfaceType = 0

            // With no reported tether, take the first group that has an existing interface,
            // skipping the Wi-Fi group unless isMobileConnected holds; if no group matches,
            // tetherName stays null.
            for ((key, value) in interfaceGroups) {
                val found = firstExistingInterface(value) ?: continue
                if (key == TETHERING_WIFI && !isMobileConnected) {
                    continue
                }
                tetherName = found
                interfaceType = key
                break
            }
        } else {
            // A reported name outside every group keeps type 4 unless isMobileConnected holds,
            // when it becomes 1; e.g. 'rndis0' gives 2.
            interfaceType = 4
            for ((key, value) in interfaceGroups) {
                if (tetherName in value) {
                    interfaceType = key
                    break
                }
            }

            if (interfaceType == INTERFACE_TETHERED && isMobileConnected) {
                interfaceType = TETHERING_WIFI
            }
            // Only names from the runtime's tethered list are persisted, not names found by
            // probing.
            rememberInterface(tetherName)
        }

        if (tetherName != null) {
            // && binds tighter than ||, so counting continues when both name and type match the
            // previous call, or when both deltas are still 0, which lets the call after a reset
            // set a fresh baseline; any other change clears the baseline and the deltas.
            if (tetherName == lastInterfaceName && interfaceType == lastInterfaceType || rxDelta == 0L && txDelta == 0L) {
                updateCounters(tetherName)
            } else {
                resetCounters()
            }
            lastInterfaceName = tetherName
        } else {
            interfaceType = INTERFACE_UNKNOWN
            lastInterfaceName = "unknown"
            resetCounters()
        }

        lastInterfaceType = interfaceType
    }
}
