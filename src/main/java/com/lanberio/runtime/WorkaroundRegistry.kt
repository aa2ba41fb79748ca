package com.lanberio.runtime

import java.util.Locale

/**
 * WorkaroundRegistry
 *
 * Holds device-specific workarounds, each active only on the listed Android
 * versions and manufacturers.
 *
 * Usage:
 *   val registry = WorkaroundRegistry()
 *   if (registry.isAvoidTelephonyMgr()) { ... }
 */
class WorkaroundRegistry {

    // ── Outer enum ──────────────────────────────────────────────────────────────

    enum class WorkaroundType {
        /**
         * No registered workaround uses this type, so isWorkaroundActive always returns false for
         * it.
         */
        NONE,
        /**
         * Active only when the value from getNetworkProviderStatic equals 30 and the manufacturer
         * matches "Xiaomi" in any letter case.
         */
        AVOID_TELEPHONY_MGR_ANR,
    }

    // ── Inner data classes ───────────────────────────────────────────────────────

    /**
     * A set of target Android-version + manufacturer combos where a given workaround applies.
     */
    class WorkaroundRequirements(
        /** All SDK API levels where the issue is known. */
        val androidVersions: Set<Int>,
        manufacturerNames: Set<String>,
    ) {
        /** Normalised to lowercase at construction time. */
        val manufacturerNames: Set<String> = manufacturerNames
            .map { it.lowercase(Locale.ROOT) }
            .toSet()
    }

    /**
     * A single registered workaround, identified by its type and the conditions
     * under which it should activate.
     */
    data class Workaround(
        val type: WorkaroundType,
        val requirements: WorkaroundRequirements,
    )

    // ── State ────────────────────────────────────────────────────────────────────

    /**
     * Registered workarounds list.
     * Initialised with the TelephonyManager ANR issue on Android 11 / Xiaomi.
     */
    private val workarounds: List<Workaround> = listOf(
        Workaround(
            type         = WorkaroundType.AVOID_TELEPHONY_MGR_ANR,
            requirements = WorkaroundRequirements(
                androidVersions  = setOf(30),
                manufacturerNames = setOf("Xiaomi"),
            ),
        ),
    )

    /**
     * Lazy flag: is the “avoid TelephonyManager” workaround active?
     */
    private val avoidTelephonyMgrLazy: Boolean by lazy {
        /**
         * Evaluated once per registry instance, on the first isAvoidTelephonyMgr call, then
         * cached. Only the first entry of this type counts. Both manufacturer sides are lowercased
         * with Locale.ROOT, so "XIAOMI" matches and the default locale cannot alter the case
         * mapping.
         */
        isWorkaroundActive(WorkaroundType.AVOID_TELEPHONY_MGR_ANR)
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    /**
     * @return `true` when TelephonyManager should be avoided on this device
     *         (Android 11 + Xiaomi).
     */
    fun isAvoidTelephonyMgr(): Boolean =
        avoidTelephonyMgrLazy

    // ── Private helpers ──────────────────────────────────────────────────────────

    /**
     * True when the current device matches the first workaround entry of the given type.
     */
    private fun isWorkaroundActive(type: WorkaroundType): Boolean =
        workarounds.firstOrNull { it.type == type }
            ?.let { matchesRequirements(it.requirements) }
            ?: false

    /**
     * Checks both the API version and manufacturer constraints.
     */
    private fun matchesRequirements(requirements: WorkaroundRequirements): Boolean =
        matchesAndroidVersion(requirements.androidVersions) &&
        matchesManufacturer(requirements.manufacturerNames)

    /**
     * Current API level is in the targeted set?
     */
    private fun matchesAndroidVersion(androidVersions: Set<Int>): Boolean =
        androidVersions.contains(DeviceRuntime.getSdkVersion())

    /**
     * Lower-cased device manufacturer is in the targeted set?
     */
    private fun matchesManufacturer(manufacturerNames: Set<String>): Boolean =
        manufacturerNames.contains(DeviceRuntime.getManufacturer().lowercase(Locale.ROOT))
}
