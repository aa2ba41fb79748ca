/*
 * Reads and writes the device ID and three random IDs kept in LocalPrefsStore. When the permission
 * provider reports isUserId, each random ID getter returns the value stored under its key, or
 * makes and stores one from 8 SecureRandom bytes on first use. Otherwise it returns a fixed string
 * and leaves storage alone. clearRandomIds empties all three keys, so the next permitted read
 * makes fresh IDs.
 */
package com.tm.prefs.local

import android.text.TextUtils
import com.tm.monitoring.MonitorManager
import com.tm.util.Codec
import java.security.SecureRandom
import java.util.Random

/**
 * Device identity helpers.
 */
object DeviceIds {

    /* -------------------- Device ID -------------------- */

    @JvmStatic
    fun getDeviceId(): String {
        return LocalPrefsStore.getStringOrDefault("KEY_DEVICE_ID", "")
    }

    @JvmStatic
    fun setDeviceId(strDeviceId: String) {
        LocalPrefsStore.putString("KEY_DEVICE_ID", strDeviceId)
    }

    /* -------------------- Random IDs -------------------- */

    @JvmStatic
    fun getRandomId1(): String {
        // A stored ID is not removed while isUserId is false, so the same ID comes back once the
        // flag turns true again.
        return if (MonitorManager.getPermissionProvider().isUserId) {
            loadOrCreateRandomId("KEY_RANDOM_ID_1")
        } else {
            "0000000000000001"
        }
    }

    @JvmStatic
    fun getRandomId2(): String {
        return if (MonitorManager.getPermissionProvider().isUserId) {
            loadOrCreateRandomId("KEY_RANDOM_ID_2")
        } else {
            "0000000000000001"
        }
    }

    @JvmStatic
    fun getRandomId3(): String {
        return if (MonitorManager.getPermissionProvider().isUserId) {
            loadOrCreateRandomId("KEY_RANDOM_ID_3")
        } else {
            "0000000000000001"
        }
    }

    @JvmStatic
    fun clearRandomIds() {
        // A single PrefsEditor batch writes all three keys before one apply.
        PrefsEditor().also {
            it.putString("KEY_RANDOM_ID_1", "")
            it.putString("KEY_RANDOM_ID_2", "")
            it.putString("KEY_RANDOM_ID_3", "")
            it.apply()
        }
    }

    private fun loadOrCreateRandomId(key: String): String {
        var id = LocalPrefsStore.getStringOrDefault(key, "")
        // isEmpty covers both the empty default for an unset key and a value emptied by
        // clearRandomIds.
        if (TextUtils.isEmpty(id)) {
            val random: Random = SecureRandom()
            val bytes = ByteArray(8)
            random.nextBytes(bytes)
            id = Codec.toHexString(bytes)
            LocalPrefsStore.putString(key, id)
        }
        return id
    }
}
