/*
 * Declares a storage stats query for a storage volume UUID and a uid.
 */
package com.tm.runtime.interfaces;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.os.Build;

import java.util.UUID;

public interface StorageStatsProvider {
    @TargetApi(Build.VERSION_CODES.O)
    StorageStats queryStorageStats(final UUID uuid, final int uid);
}
