/*
 * Queries per-uid storage usage through StorageStatsManager. The manager is fetched lazily and
 * only on API 26 (O) and above, so on older devices it is null and every query returns null.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import java.io.IOException
import java.util.UUID

@SuppressLint("SystemServiceDetected")
class StorageStatsProvider(private val context: Context) : com.tm.runtime.interfaces.StorageStatsProvider {

    private val storageStatsManagerLazy = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.getSystemService(StorageStatsManager::class.java)
        else null
    }

    private val storageStatsManager: StorageStatsManager?
        get() = storageStatsManagerLazy.value

    @TargetApi(Build.VERSION_CODES.O)
    override fun queryStorageStats(storageUuid: UUID, uid: Int): StorageStats? =
        try {
            // queryStatsForUid may throw IOException; callers then get null, the same as when no
            // manager exists.
            storageStatsManager?.queryStatsForUid(storageUuid, uid)
        } catch (e: IOException) {
            null
        }

}
