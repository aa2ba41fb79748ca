package com.ixvoza.netperform.data;

import androidx.annotation.NonNull;

import com.tm.util.Validator;
import com.tm.util.logging.ApiLogger;
import com.ixvoza.netperform.NetPerformException;

/**
 * Holds the version information of the embedding application.
 *
 * <p>
 */
public class ComponentInfo
{
	/////////////////////
	// PUBLIC METHODS //
	/////////////////////


	public static String getVersion() {
		return version;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static boolean hasVersionInfo() {
		// Version info counts as present if either field differs from its default. For example,
		// setVersionInfo("", 5) makes this true.
		return !(version.isEmpty() && versionCode == -1);
	}

	/**
	 * Call this method to update whenever your app version changes.
	 *
	 * @param version string representation of your versionName
	 * @param versionCode the version code of your app
	 * @throws NetPerformException when the version is null.
	 */
    public static void setVersionInfo(@NonNull final String version, final int versionCode) throws NetPerformException {
		// A null version throws before either field changes; versionCode is stored without any
		// range check.
		ComponentInfo.version = Validator.requireNotNull(version, "version");
		ComponentInfo.versionCode = versionCode;

		ApiLogger.recordCallWithDetail("NetPerformComponent", "updateComponentInfo", "v=" + version, ApiLogger.currentTime());
	}

	/**
	 * The version starts as "" rather than null, so getVersion never returns null.
	 */
	@NonNull
	private static String version = "";
	private static int versionCode = -1;
}
