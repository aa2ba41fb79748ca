/*
 * Tracks which Android runtime permissions and special accesses the app holds, caching each result
 * in a boolean field that the accessor methods return. hasRequiredPermissions drives a full
 * refresh. It checks wifi, coarse, fine and background location, then refreshPermissions sets the
 * call log, phone state, wake lock, usage stats, network usage and bluetooth flags, and finally
 * the required list is compared against granted permissions. Getters such as hasBluetooth,
 * hasWakeLock and hasWifiState only return their field, so they stay false until a refresh has
 * run. The required and optional lists depend on SDK level and on the manifest's requested
 * permissions. logManifestCheck and isManifestComplete compare those lists with the manifest, and
 * appendDiagnostics serializes the state as brace-delimited fields.
 */
package com.tm.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.UidTrafficStats;
import com.tm.prefs.local.AppPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.tracing.packages.AppInfoSnapshot;
import com.tm.tracing.packages.PackageSnapshot;
import com.tm.util.NetPerformInitializer.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AndroidPermissionChecker implements PermissionChecker {
	/**
	 * All flags start false. The call log, phone state and location flags are only re-queried
	 * while false, so once a grant is seen it stays true for the lifetime of this object; the
	 * other flags are reassigned on each refresh.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private boolean callLogGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean phoneStateGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean wakeLockGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean wifiStateGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean backgroundLocationGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean coarseLocationGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean fineLocationGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean packageUsageStatsGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean networkUsageGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean usageAccessGranted = false;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean bluetoothGranted = false;
	/**
	 * Built once by getRequiredPermissions and then reused; it is not rebuilt if the manifest or
	 * the SDK-dependent conditions would give a different list.
	 */
	private List<String> requiredPermissions = null;

	private final Context context;

	/**
	 * Null until hasRequiredPermissions first runs. Below SDK 23 the first result is reused; from
	 * 23 on it is recomputed on every call.
	 */
	private Boolean requiredCache = null;

	public AndroidPermissionChecker(Context context) {
		this.context = context;
	}

	private void updateWifiState() {
		wifiStateGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	@NonNull
	private List<String> getManifestPermissions() {
		String packageName = context.getPackageName();
		// Reads the requested permission names for this package through the package info provider.
		return DeviceRuntime.getPackageInfoProvider().getPackageDetails(packageName, PackageManager.GET_PERMISSIONS).getRequestedPermissions();
	}

	private boolean checkBackgroundLocation() {
		// Before Android Q there is no separate background location permission, so it counts as
		// granted. Once true, it is never queried again.
		if(!DeviceRuntime.isAtLeastSdk(Build.VERSION_CODES.Q) || backgroundLocationGranted) {
			backgroundLocationGranted = true;
		} else {
			backgroundLocationGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
		}
		return backgroundLocationGranted;
	}

	private boolean hasNoMissingPermissions() {
		List<String> missingPermissions = getMissingPermissions();
		// An empty missing list means every required permission is currently granted.
		return missingPermissions.size() <= 0;
	}

	@Override
	public boolean hasLocationAccess() {
		// Needs fine or coarse location plus background location, which is automatic below Q.
		// Example: on Q with only coarse granted and background denied, the result is false.
		return (hasFineLocation() || hasCoarseLocation()) && checkBackgroundLocation();
	}

	@Override
	public boolean hasCoarseLocation() {
		if (!coarseLocationGranted) {
			coarseLocationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return coarseLocationGranted;
	}

	@Override
	public boolean hasUsageStatsAccess() {
		// Both flags are only set through refreshPermissions and checkUsageAccess, so this stays
		// false until hasRequiredPermissions has run on SDK 23 or later.
		return	packageUsageStatsGranted && usageAccessGranted;
	}

	@Override
	public boolean hasPackageUsageStats() {
		return packageUsageStatsGranted;
	}

	@Override
	@TargetApi(23)
	public void initDefaults() {
		// Only on SDK 23 exactly, and only when nothing is stored yet, the usage-access-required
		// preference defaults to true; an existing stored value is left alone.
		if (DeviceRuntime.getSdkVersion() == 23) {
			Boolean res = AppPrefs.getUsageAccessRequired();
			if (res == null) {
				AppPrefs.setUsageAccessRequired(true);
			}
		}
	}

	@Override
	public boolean hasFineLocation() {
		if (!fineLocationGranted) {
			fineLocationGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		}
		return fineLocationGranted;
	}

	@Override
	@TargetApi(23)
	public boolean checkUsageAccess() {
		try {
			// Usage access is an app op rather than a runtime permission, so the
			// OPSTR_GET_USAGE_STATS op is checked for this app's uid and package. Only
			// MODE_ALLOWED counts as granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AppInfoSnapshot app = DeviceRuntime.getPackageInfoProvider().getPackageStats(context.getPackageName(), 0);
				int mode = DeviceRuntime.getKeyValueLookup().checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getUid(), app.getPackageName());
				usageAccessGranted = (mode == AppOpsManager.MODE_ALLOWED);
				return usageAccessGranted;
			}
		} catch (Exception exc) {
		}
		// Reached below M or after any exception; in both cases usageAccessGranted keeps its
		// previous value.
		return false;
	}

	@Override
	public boolean hasNetworkUsageHistory() {
		return networkUsageGranted;
	}

	@Override
	public List<String> getMissingPermissions() {
		// Collects each required permission that is not currently granted. If an exception is
		// reported partway through, the permissions found so far are returned.
		List<String> missing = new ArrayList<>();
		try {
			List<String> permissions = getRequiredPermissions();
			for (String p : permissions) {
				if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
					missing.add(p);
				}
			}
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
		}
		return missing;
	}

	@Override
	public void logManifestCheck() {
		// Only debuggable builds run this check; other builds log nothing.
		if (!SystemInfo.isDebuggable(context)) {
			return;
		}
		boolean manifestCheckSuccessful = false;
		final String TAG_PREFIX = "Manifest permission check information: ";

		try {
			boolean allRegistered = true;
			List<String> registeredManifestPermissions = getManifestPermissions();

			List<String> requiredPermissions = getRequiredPermissions();
			for (String p : requiredPermissions) {
				// A required permission missing from the manifest fails the check. Optional ones
				// below only produce hints and never affect the result.
				if (!registeredManifestPermissions.contains(p)) {
					DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Manifest permission check failed, permission " + p + " is not registered in the " + "application manifest file.");
					allRegistered = false;
				}
			}

			List<String> optionalPermissions = getOptionalPermissions();
			for (String p : optionalPermissions) {
				if (!registeredManifestPermissions.contains(p)) {
					if (p.equals(Manifest.permission.WAKE_LOCK)) {
						DebugLog.log(DebugLog.LogCategory.PERMISSIONS, TAG_PREFIX + "Permission " + p + " is required if you use the speed test feature.");
					} else {
						DebugLog.log(DebugLog.LogCategory.PERMISSIONS, TAG_PREFIX + "Permission " + p + " may enable further measurements on some Android versions.");
					}
				}
			}
			// Stays false if an exception occurred, so the final log then reports failure.
			manifestCheckSuccessful = allRegistered;
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
		}
		if (manifestCheckSuccessful) {
			DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Manifest permission check completed successfully, all mandatory permissions registered in the manifest file.");
		} else {
			DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Manifest permission check failed.");
		}
	}

	@Override
	public boolean hasBluetooth() {
		return bluetoothGranted;
	}

	@Override
	public boolean hasWifiState() {
		return wifiStateGranted;
	}

	@Override
	public boolean hasRequiredPermissions() {
		try {
			// Below SDK 23 permissions are granted at install time, so the first computed answer
			// is cached. From 23 on, the whole refresh runs on every call.
			if (Build.VERSION.SDK_INT < 23 && requiredCache != null) {
				return requiredCache;
			}
			// These calls refresh the cached flags as side effects and their return values are
			// ignored; only the missing-permission list decides the result.
			updateWifiState();
			hasCoarseLocation();
			hasFineLocation();
			checkBackgroundLocation();
			refreshPermissions();
			requiredCache = hasNoMissingPermissions();
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
			requiredCache = false;
		}
		return requiredCache;
	}

	@Override
	public boolean isManifestComplete() {
		// Any exception, including one from reading the manifest, leaves this false.
		boolean anonOk = false;
		try {
			List<String> androidPermissions = getManifestPermissions();
			List<String> requiredPermissions = getRequiredPermissions();
			for (String p : requiredPermissions) {
				if (!androidPermissions.contains(p)) {
					return false;
				}
			}
			anonOk = true;
		} catch (Exception ignore) {
		}
		return anonOk;
	}

	@Override
	public boolean hasNetworkUsage() {
		return networkUsageGranted && usageAccessGranted;
	}

	@Override
	public boolean hasPhoneState() {
		if (!phoneStateGranted) {
			phoneStateGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		}
		return phoneStateGranted;
	}

	@Override
	@TargetApi(29)
	public boolean hasLocationWithoutBackground() {
		// True only when foreground location is held but background location is not. Below Q
		// checkBackgroundLocation is always true, so this returns false there.
		return (hasFineLocation() || hasCoarseLocation()) && !checkBackgroundLocation();
	}

	@Override
	public boolean hasCallLog() {
		if (!callLogGranted) {
			callLogGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
		}
		return callLogGranted;
	}

	@VisibleForTesting
	void refreshPermissions() {
		hasCallLog();
		hasPhoneState();
		wakeLockGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				// Usage stats counts only if the manifest declares it. The app-op check runs only
				// in that case; otherwise usageAccessGranted keeps its earlier value.
				packageUsageStatsGranted = isDeclared(Manifest.permission.PACKAGE_USAGE_STATS);
				if(packageUsageStatsGranted) {
					usageAccessGranted = checkUsageAccess();
				}
			} catch (Exception e) {
				packageUsageStatsGranted = false;
			}
		} else {
			packageUsageStatsGranted = false;
			usageAccessGranted = false;
		}

		// From N on, network usage history depends only on the manifest declaration. Below N it
		// also needs isUsageAllowed(true), which can only be true on SDK 23 and may scan other
		// apps' traffic.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || isUsageAllowed(true)) {
			try {
				networkUsageGranted = isDeclared("android.permission.READ_NETWORK_USAGE_HISTORY");
			} catch (Exception e) {
				networkUsageGranted = false;
			}
		} else {
			networkUsageGranted = false;
		}
		// From API 31 the bluetooth check uses BLUETOOTH_CONNECT; lower levels use BLUETOOTH.
		String requiredPermission = DeviceRuntime.isAtLeastSdk(31)
				? Manifest.permission.BLUETOOTH_CONNECT
				: Manifest.permission.BLUETOOTH;
		bluetoothGranted = ContextCompat.checkSelfPermission(context, requiredPermission) == PackageManager.PERMISSION_GRANTED;
	}

	@VisibleForTesting
	List<String> getOptionalPermissions() {
		// Builds a fresh list on each call. These permissions are only compared against the
		// manifest to produce hints.
		List<String> permissions = new ArrayList<>();

		PermissionFlags permissionCheck = MonitorManager.getPermissionProvider();
		permissions.add(Manifest.permission.WAKE_LOCK);
		permissions.add(Manifest.permission.READ_CALL_LOG);

		// GET_TASKS is added only below Lollipop, and only when one of the app-related flags from
		// the permission provider is on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&  (permissionCheck.isAppsBgTput()
				|| permissionCheck.isAppsInstalled() || permissionCheck.isAppsUsage() || permissionCheck.isDataAppsMobile()
				|| permissionCheck.isDataAppsWifi())) {
			permissions.add(Manifest.permission.GET_TASKS);
		}
		if (DeviceRuntime.getSdkVersion() >= 23) {
			permissions.add(Manifest.permission.PACKAGE_USAGE_STATS);
			permissions.add("android.permission.READ_NETWORK_USAGE_HISTORY");
		}
		permissions.add(Manifest.permission.BLUETOOTH);
		return permissions;
	}

	@VisibleForTesting
	List<String> getRequiredPermissions() {
		if (requiredPermissions != null) {
			return requiredPermissions;
		}

		MonitorManager.getPermissionProvider();

		List<String> permissions = new ArrayList<>();

		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

		// Background location is required on Q, and on R or later only when the app targets below
		// R. Example: on an R device with targetSdkVersion 30 it is not added; with
		// targetSdkVersion 29 it is.
		if (DeviceRuntime.isAtLeastSdk(Build.VERSION_CODES.Q) && (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.R || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R)) {
			permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}
		// Call log is required only when the manifest declares it.
		if (isDeclared(Manifest.permission.READ_CALL_LOG)) {
			permissions.add(Manifest.permission.READ_CALL_LOG);
		}
		permissions.add(Manifest.permission.READ_PHONE_STATE);
		permissions.add(Manifest.permission.INTERNET);
		permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
		permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
		permissions.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
		requiredPermissions = permissions;
		return requiredPermissions;
	}

	public boolean hasWakeLock() {
		return wakeLockGranted;
	}

	@Override
	public void appendDiagnostics(StringBuilder builder) {
		// A null builder is ignored.
		if(builder == null) return;

		try {
			// Calling hasRequiredPermissions first refreshes the cached flags that the following
			// sc entries report.
			int hasRequiredPermissions = hasRequiredPermissions() ? 1 : 0;

			StringBuilder perm = new StringBuilder();
			perm.append("permissions{");
			perm.append("v{2}");
			perm.append("hasRequiredPermissions{");
			perm.append(hasRequiredPermissions);
			perm.append("}");

			perm.append("scPhoneState{");
			perm.append(hasPhoneState() ? 1 : 0);
			perm.append("}");

			perm.append("scCallLog{");
			perm.append(hasCallLog() ? 1 : 0);
			perm.append("}");

			perm.append("scWakeLock{");
			perm.append(hasWakeLock() ? 1 : 0);
			perm.append("}");

			perm.append("scUsageStats{");
			perm.append(hasUsageStatsAccess() ? 1 : 0);
			perm.append("}");

			perm.append("scReadNwUsage{");
			perm.append(hasNetworkUsage() ? 1 : 0);
			perm.append("}");

			perm.append("scFineLocation{");
			perm.append(hasFineLocation() ? 1 : 0);
			perm.append("}");

			perm.append("scCoarseLocation{");
			perm.append(hasCoarseLocation() ? 1 : 0);
			perm.append("}");

			perm.append("scBackgroundLocation{");
			perm.append(checkBackgroundLocation() ? 1 : 0);
			perm.append("}");

			perm.append("scBluetooth{");
			perm.append(hasBluetooth() ? 1 : 0);
			perm.append("}");

			List<String> permissions = getManifestPermissions();

			// mfL holds the count of all manifest permissions. mf entries are written only for
			// android.permission names but keep their index in the full list, so indices can have
			// gaps. Example: [android.permission.INTERNET, com.x.Y, android.permission.WAKE_LOCK]
			// gives mfL{3}mf0{INTERNET}mf2{WAKE_LOCK}.
			perm.append("mfL{");
			perm.append(permissions.size());
			perm.append("}");

			for (int i = 0; i < permissions.size(); i++) {
				String permit = permissions.get(i);
				if (permit.startsWith("android.permission.")) {
					permit = permit.replace("android.permission.", "");
					// Braces are stripped because they delimit fields in this format.
					permit = permit.replace("{", "");
					permit = permit.replace("}", "");
					perm.append("mf");
					perm.append(i);
					perm.append("{");
					perm.append(permit);
					perm.append("}");
				}
			}
			perm.append("}");
			builder.append(perm);
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
		}
	}

	/**
	 * Linear scan of the manifest's requested permissions. Any exception is reported and treated
	 * as not declared.
	 */
	private boolean isDeclared(String name) {
		try {
			String packageName = context.getPackageName();
			for (String s : DeviceRuntime.getPackageInfoProvider()
					.getPackageDetails(packageName, PackageManager.GET_PERMISSIONS).getRequestedPermissions()) {
				if (s.equals(name)) {
					return true;
				}

			}
		} catch (Exception exc) {
			MonitorManager.reportException(exc);
		}
		return false;
	}

	@Override
	@TargetApi(23)
	public boolean isUsageAllowed(boolean remoteCheck) {
		// Only SDK 23 can return true, and a stored preference takes precedence over any live
		// check.
		if (DeviceRuntime.getSdkVersion() != 23) {
			return false;
		}
		Boolean storedValue = AppPrefs.getUsageAccessRequired();
		if (storedValue != null) {
			return storedValue;
		} else if (remoteCheck) {
			try {
				List<PackageSnapshot> packages = MonitorManager.getInstance().getPackageList();
				int uid = SystemInfo.getCurrentUid();

				// A uid of -1 returns false without scanning traffic or storing anything.
				if(uid == -1) {
					return false;
				}

				// The app's own uid is skipped, and the first other package with rx plus tx above
				// zero stores false. If no package has traffic, true is stored. An empty package
				// list or an exception stores nothing but still returns true.
				if (!packages.isEmpty()) {
					long now = SystemInfo.getNowMillis();
					for (PackageSnapshot pk : packages) {
						if(pk.getUid() == uid) {
							continue;
						}
						long rx = UidTrafficStats.getRxBytesAt(pk.getUid(), now);
						long tx = UidTrafficStats.getTxBytesAt(pk.getUid(), now);
						// another app with traffic means usage access is not required
						if ((rx + tx) > 0) {
							AppPrefs.setUsageAccessRequired(false);
							return false;
						}
					}
					AppPrefs.setUsageAccessRequired(true);
				}
			} catch (Exception exc) {
				MonitorManager.reportException(exc);
			}
			return true;
		}
		// With no stored value and remoteCheck false, nothing is measured and false is returned.
		return false;
	}
}
