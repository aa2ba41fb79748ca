/*
 * Contract for querying the app's permission and special-access state, implemented by
 * AndroidPermissionChecker. Methods marked TargetApi 23 or 29 concern usage access and background
 * location at those API levels.
 */
package com.tm.permission;

import android.annotation.TargetApi;

import java.util.List;

public interface PermissionChecker {

	void appendDiagnostics(StringBuilder builder);

    boolean hasCallLog();

    boolean hasCoarseLocation();

    boolean hasFineLocation();

	@TargetApi(23)
	boolean checkUsageAccess();

	@TargetApi(23)
	boolean isUsageAllowed(boolean ask);

	@TargetApi(23)
	void initDefaults();

    boolean hasLocationAccess();

    boolean hasBluetooth();

	boolean hasPhoneState();

	@TargetApi(29)
	boolean hasLocationWithoutBackground();

    boolean hasUsageStatsAccess();

    boolean hasPackageUsageStats();

    boolean hasNetworkUsageHistory();

    boolean hasNetworkUsage();

	void logManifestCheck();

	List<String> getMissingPermissions();

	boolean hasWifiState();

    boolean hasRequiredPermissions();

    boolean isManifestComplete();
}
