/*
 * Registers one MbeMessagingHandler singleton in Koin. It receives a new MbeLogBridge as the SDK
 * log listener and a new NotificationClickReceiver as its receiver, while Koin resolves the
 * context, configurations, device info and application info.
 */
package com.ixvoza.mCare.di

import android.content.BroadcastReceiver
import com.ixvoza.mCare.mbe.MbeLogBridge
import com.ixvoza.mCare.mbe.MbeMessagingHandler
import com.ixvoza.mCare.mbe.NotificationClickReceiver
import com.ixvoza.mbe.sdk.Logger
import org.koin.core.module.Module
import org.koin.dsl.module

private val module = module {
    single {
        MbeMessagingHandler(
            context = get(),
            logsListener = createMbeSdkClient(),
            notificationsReceiver = getBroadcastReceiver(),
            configurations = get(),
            deviceInfo = get(),
            applicationInfo = get()
        )
    }
}

/**
 * Each call builds a new bridge, but Koin calls it once because the handler is a single.
 */
fun createMbeSdkClient(): Logger.LogListener {
    return createSdkClient()
}

fun getBroadcastReceiver(): BroadcastReceiver {
    return createReceiver()
}

fun getMbeModule(): Module = module

//Bridge for logs coming from the MBE SDK
private fun createSdkClient(): Logger.LogListener {
    return MbeLogBridge()
}

private fun createReceiver(): BroadcastReceiver {
    return NotificationClickReceiver()
}
