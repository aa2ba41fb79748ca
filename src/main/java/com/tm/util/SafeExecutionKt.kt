/*
 * Runs a block on a receiver that may be null, but only when a condition or an API level check
 * holds. Any Throwable thrown by the block is reported to the monitor and never propagated. The
 * run variants return the block's result or a fallback, while the accept variants return nothing.
 * The SDK checks compare against the level reported by DeviceRuntime.
 */
package com.tm.util

import com.tm.monitoring.MonitorManager
import com.lanberio.runtime.DeviceRuntime

/**
 * Example: runIfMinSdk(31, 0) on an API 30 device returns 0 without running the block.
 */
fun <I : Any, R> I?.runIfMinSdk(minSdk: Int, fallback: R, safeSource: I.() -> R): R =
        runSafely(isSdkAtLeast(minSdk), fallback, this, safeSource)

fun <I : Any, R> I?.runIf(condition: Boolean, fallback: R, safeSource: I.() -> R): R =
        runSafely(condition, fallback, this, safeSource)

private fun <I : Any, R> runSafely(condition: Boolean, fallback: R, receiver: I?, safeSource: I.() -> R): R {
    try {
        // The fallback is returned when the condition is false, when the receiver is null, or when
        // the block throws.
        if (condition && receiver != null) return receiver.safeSource()
    } catch (e: Throwable) {
        MonitorManager.reportThrowable(e)
    }
    return fallback
}

fun <I : Any> I?.acceptIfMinSdk(minSdk: Int, safeSource: (I) -> Unit) =
        acceptSafely(isSdkAtLeast(minSdk), this, safeSource)

fun <I : Any> I?.acceptIf(condition: Boolean, safeSource: (I) -> Unit) =
        acceptSafely(condition, this, safeSource)

private fun <I : Any> acceptSafely(condition: Boolean, receiver: I?, safeSource: (I) -> Unit) {
    try {
        if (condition && receiver != null) safeSource(receiver)
    } catch (e: Throwable) {
        MonitorManager.reportThrowable(e)
    }
}

fun isSdkAtMost(version: Int) = DeviceRuntime.getSdkVersion() <= version

fun isSdkAtLeast(version: Int) = DeviceRuntime.getSdkVersion() >= version

/**
 * Reports whether the signal provider says the device can make voice calls.
 */
fun isFeatureEnabled() = DeviceRuntime.getSignalProvider().isVoiceCapable()
