package com.tm.location;

import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.runtime.interfaces.LocationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the location providers reported by a LocationProvider together with their enabled state.
 */
public class PermissionUtils {

    /**
     * Retrieves and collects information about available location providers and their status.
     * @param locationProvider The location provider instance
     * @return List of permission entries
     */
    public static List<PermissionEntry> collectPermissions(@Nullable LocationProvider locationProvider) {
        // A null provider gives an immutable empty list, never null.
        if (locationProvider == null) {
            return Collections.emptyList();
        }

        List<String> availableProviders = locationProvider.getAllProviders();
        List<PermissionEntry> permissionEntries = new ArrayList<>();

        // A null provider list gives an empty but mutable result.
        if (availableProviders != null) {
            for (String provider : availableProviders) {
                try {
                    boolean isEnabled = locationProvider.isProviderEnabled(provider);
                    PermissionEntry entry = new PermissionEntry(provider, isEnabled);
                    permissionEntries.add(entry);
                } catch (Exception e) {
                    MonitorManager.reportException(e);
                }
            }
        }

        return permissionEntries;
    }


    /**
     * One provider name and whether it was enabled when the list was collected.
     */
    public static class PermissionEntry {
        private final String name;
        private final boolean granted;

        PermissionEntry(String name, boolean granted) {
            this.name = name;
            this.granted = granted;
        }

        public String getName() {
            return name;
        }

        public boolean getGranted() {
            return granted;
        }
    }
}
