package com.tm.util;

import android.annotation.SuppressLint;
import android.os.Process;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the platform's fixed system uids, the fallback of {@link TrafficTypes}.
 */
@SuppressLint("UseSparseArrays")
public final class SystemUidNames {

    private static final Map<Integer, String> NAMES = new HashMap<>();
    static {
        NAMES.put(Process.ROOT_UID, "system.root");
        NAMES.put(Process.SYSTEM_UID, "system.android");
        NAMES.put(Process.PHONE_UID, "system.radio");
        NAMES.put(Process.BLUETOOTH_UID, "system.bluetooth");
        NAMES.put(Process.WIFI_UID, "system.wifi");
        NAMES.put(Process.SHELL_UID, "system.shell");
    }

    private SystemUidNames() {
    }

    @Nullable
    public static String lookupName(int uid) {
        return NAMES.get(uid);
    }

    public static Map<Integer, String> getNameMap() {
        return NAMES;
    }
}
