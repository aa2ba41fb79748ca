/*
 * Holds the core library's settings on top of the inherited key-value settings map, with one typed
 * getter per key that reads the value or falls back to a built-in default. A static table records
 * the value type of every key listed in it, derived from the Java class of each default. The
 * getters restate those same defaults, so a key's default appears in two places that have to
 * agree. Server addresses are built by ServerHelper from configured base URLs plus fixed paths,
 * and the speed test base falls back to the main configuration base. Version details, library name
 * and buffer size are constants rather than settings.
 */
package com.tm.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.tm.permission.PermissionFlags;
import com.tm.speedtest.SpeedTestConfig;
import com.tm.transmission.ServerHelper;
import com.tm.util.SettingsMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoreConfig extends SettingsMap
{
	/**
	 * Kinds of value a setting can hold; toValueType maps the Java class of a default to one of
	 * these.
	 */
	protected enum ValueType
	{
		STRING, BOOLEAN, INT, LONG, DOUBLE, STRING_ARRAY
	}

	/**
	 * Fixed at 5 in this class and shared by every instance through getThreshold; no settings key
	 * backs it.
	 */
	private static int threshold = 5;

	/**
	 * Full version string with a build suffix; getShortVersion holds its own literal for the
	 * numeric part, so changing one does not change the other.
	 */
	public static String getVersion()
	{
        return "9.0.2-20230111-155034_b2899c";
	}

	/**
	 * Empty arrays used both as registered defaults and as getter fallbacks, so the fallback for
	 * an array setting is a zero-length array rather than null.
	 */
	private static final String[] defaultSsidFilter = new String[]{};

	private static final String[] defaultPrefsKeys = new String[]{};
	private static final String[] defaultPrefsValues = new String[]{};
	private static final String[] defaultPrefsValueTypes = new String[]{};

    /**
     * Only the value type of each key is stored here, not the default value itself; it is
     * protected so subclasses can read it.
     */
    protected static final HashMap<String, ValueType> defaults = new HashMap<>();

	static {

		// The literal's type decides the entry: 0L registers LONG, 300 registers INT, 10.
		// registers DOUBLE and "" registers STRING, and the getter for each key reads the matching
		// type, e.g. getCritDist reads a double and getLocationsMax an int.
		defaults.put("core.config.id", toValueType(0L));
		defaults.put("core.config.isproduction", toValueType(Boolean.FALSE));
		defaults.put("core.config.sdk.compat", toValueType(""));

		defaults.put("core.lz.01", toValueType(""));
		defaults.put("core.lz.debug", toValueType(""));

		defaults.put("core.tx.interval.wifi.hours", toValueType(22L));
		defaults.put("core.tx.interval.mobile.hours", toValueType(30L));
		defaults.put("core.tx.interval.store.hours", toValueType(36L));

		defaults.put("core.url.fbk.QoS", toValueType(""));
		defaults.put("core.url.fbk.App", toValueType(""));
		defaults.put("core.url.fbk.SpeedOthers", toValueType(""));
		defaults.put("core.url.service.store", toValueType("/Services/StoreMessage/"));
		defaults.put("core.url.service.feedback", toValueType("/Services/Feedback/"));
		defaults.put("core.url.cfg", toValueType(""));
		defaults.put("core.url.cfg.speedtest", toValueType(""));

		defaults.put("core.location.cfg.speedtest", toValueType(""));

		defaults.put("core.db.name", toValueType("ro_core.db"));
		defaults.put("core.localprefs.name", toValueType("ro_core_prefs"));
		defaults.put("core.logprefs.name", toValueType("ro_core_logs"));

		defaults.put("core.flag.optin.auto", toValueType(Boolean.FALSE));
		defaults.put("core.flag.key_y1", toValueType(Boolean.FALSE));

		defaults.put("core.conntest.url", toValueType("https://www.google.com/favicon.ico"));

		defaults.put("core.locations.persistent", toValueType(Boolean.TRUE));
		defaults.put("core.locations.max", toValueType(300));
		defaults.put("core.locations.wifi.scan", toValueType(Boolean.TRUE));
		defaults.put("core.locations.crit.acc.min", toValueType(1600));
		defaults.put("core.locations.crit.dur", toValueType(40000L));
		defaults.put("core.locations.crit.dist", toValueType(10.));
		defaults.put("core.locations.crit.dist.short", toValueType(300000L));
		defaults.put("core.locations.crit.acc", toValueType(2));
		defaults.put("core.locations.crit.force", toValueType(Boolean.FALSE));

		defaults.put("core.reset.apptraces", toValueType(Boolean.TRUE));
		defaults.put("core.reset.voicedata", toValueType(Boolean.TRUE));
		defaults.put("core.reset.qostrace", toValueType(Boolean.TRUE));
		defaults.put("core.reset.connectionsetup", toValueType(Boolean.TRUE));
		defaults.put("core.reset.speedtesthistory", toValueType(Boolean.TRUE));
		defaults.put("core.reset.scheduledtasks", toValueType(Boolean.TRUE));
		defaults.put("core.reset.facetime", toValueType(Boolean.TRUE));
		defaults.put("core.reset.signalstrength", toValueType(Boolean.TRUE));
		defaults.put("core.reset.battery", toValueType(Boolean.TRUE));
		defaults.put("core.reset.rattrace", toValueType(Boolean.TRUE));
		defaults.put("core.reset.servicestatetrace", toValueType(Boolean.TRUE));
		// These three arrays are read together by getResetPrefsTable, which pairs their entries by
		// index.
		defaults.put("core.reset.prefs.keys", toValueType(defaultPrefsKeys));
		defaults.put("core.reset.prefs.values", toValueType(defaultPrefsValues));
		defaults.put("core.reset.prefs.valuetypes", toValueType(defaultPrefsValueTypes));

		defaults.put("core.wifi.ssid.filter", toValueType(defaultSsidFilter));
		defaults.put("core.wifi.ssid.mask", toValueType(""));
		defaults.put("core.wifi.cap", toValueType(Boolean.TRUE));

		defaults.put("core.flag.proc", toValueType(Boolean.FALSE));
	}

	/**
	 * Protected, so instances come from subclasses or from classes in this package.
	 */
	protected CoreConfig()
	{
		super();
	}

	/**
	 * Compares the exact runtime class, so any other type, such as a Float or an Integer array,
	 * falls through to the STRING already set in ret; a null entry throws at getClass.
	 */
	private static ValueType toValueType(@NonNull Object entry)
	{
		ValueType ret = ValueType.STRING;
		Class cls = entry.getClass();
		if (String.class == cls)
		{
			ret = ValueType.STRING;
		}
		else if (Double.class == cls)
		{
			ret = ValueType.DOUBLE;
		}
		else if (Integer.class == cls)
		{
			ret = ValueType.INT;
		}
		else if (Long.class == cls)
		{
			ret = ValueType.LONG;
		}
		else if (Boolean.class == cls)
		{
			ret = ValueType.BOOLEAN;
		}
		else if (String[].class == cls)
		{
			ret = ValueType.STRING_ARRAY;
		}
		return ret;
	}

	/**
	 * With the empty default, getSpeedTestFullConfigUrl adds nothing after the endpoint.
	 */
	private String getSpeedTestLocationCfg()
	{
		return getString("core.location.cfg.speedtest", "");
	}

	/**
	 * Created once per instance; getSpeedTestSettings and getPermissions return these same
	 * objects, so changes a caller makes to them are seen by every later caller.
	 */
	private final SpeedTestConfig speedTestSettings = new SpeedTestConfig();

	private final PermissionFlags permissions = new PermissionFlags();

	public SpeedTestConfig getSpeedTestSettings()
	{
		return speedTestSettings;
	}

	@NonNull
	public String getWifiSsidMask()
	{
		return getString("core.wifi.ssid.mask", "");
	}

	public String[] getWifiSsidFilter()
	{
		return getStringArray("core.wifi.ssid.filter", defaultSsidFilter);
	}

	public boolean isOptInAuto()
	{
		return getBoolean("core.flag.optin.auto", false);
	}

	public boolean isKeyY1()
	{
		return getBoolean("core.flag.key_y1", false);
	}

	public boolean isLocationsPersistent()
	{
		return getBoolean("core.locations.persistent", true);
	}

	public boolean isProcEnabled()
	{
		return getBoolean("core.flag.proc", false);
	}

	public boolean isProduction()
	{
		return getBoolean("core.config.isproduction", false);
	}

	public boolean isWifiCap()
	{
		return getBoolean("core.wifi.cap", true);
	}

	public boolean isResetAppTraces()
	{
		return getBoolean("core.reset.apptraces", true);
	}

	public boolean isResetBattery()
	{
		return getBoolean("core.reset.battery", true);
	}

	public boolean isResetConnectionSetup()
	{
		return getBoolean("core.reset.connectionsetup", true);
	}

	public boolean isResetFaceTime()
	{
		return getBoolean("core.reset.facetime", true);
	}

	public boolean isResetQosTrace()
	{
		return getBoolean("core.reset.qostrace", true);
	}

	public boolean isResetRatTrace()
	{
		return getBoolean("core.reset.rattrace", true);
	}

	public boolean isWifiScanEnabled()
	{
		return getBoolean("core.locations.wifi.scan", true);
	}

	public boolean isResetScheduledTasks()
	{
		return getBoolean("core.reset.scheduledtasks", true);
	}

	public boolean isCritForce()
	{
		return getBoolean("core.locations.crit.force", false);
	}

	public boolean isResetServiceStateTrace()
	{
		return getBoolean("core.reset.servicestatetrace", true);
	}

    public int getThreshold()
    {
        return threshold;
    }

    public boolean isResetSignalStrength()
	{
		return getBoolean("core.reset.signalstrength", true);
	}

	public long getConfigId()
	{
		return getLong("core.config.id", 0);
	}

	public boolean isResetSpeedTestHistory()
	{
		return getBoolean("core.reset.speedtesthistory", true);
	}

	public String getSdkCompat()
	{
		return getString("core.config.sdk.compat", "");
	}

	public boolean isResetVoiceData()
	{
		return getBoolean("core.reset.voicedata", true);
	}

	/**
	 * Package-visible for tests; getConfigEndpoint and getTasksEndpoint resolve from this base,
	 * and the speed test endpoint does too unless it has its own base.
	 */
	@VisibleForTesting
	String getConfigUrl()
	{
		return getString("core.url.cfg", "");
	}

	/**
	 * Resolves the configured base against a fixed configs path; how the two parts are joined is
	 * decided by ServerHelper.resolveUrl.
	 */
	public String getConfigEndpoint()
	{
		return ServerHelper.resolveUrl(getConfigUrl(), "/mobile_clients/configs/");
	}

	public String getConnTestUrl()
	{
		return getString("core.conntest.url", "https://www.google.com/favicon.ico");
	}

	public String getDbName()
	{
		return getString("core.db.name", "ro_core.db");
	}

	public String getLz01()
	{
		return getString("core.lz.01", "");
	}

	public String getLzDebug()
	{
		return getString("core.lz.debug", "");
	}

	public String getFbkQosUrl()
	{
		return getString("core.url.fbk.QoS", "");
	}

	public String getFbkAppUrl()
	{
		return getString("core.url.fbk.App", "");
	}

	public String getFbkSpeedOthersUrl()
	{
		return getString("core.url.fbk.SpeedOthers", "");
	}

	public String getFeedbackServiceUrl()
	{
		return getString("core.url.service.feedback", "/Services/Feedback/");
	}

	public int getCritAccMin()
	{
		return getInt("core.locations.crit.acc.min", 1600);
	}

	public String getStoreServiceUrl()
	{
		return getString("core.url.service.store", "/Services/StoreMessage/");
	}

	public int getCritAcc()
	{
		return getInt("core.locations.crit.acc", 2);
	}

	/**
	 * Passes the main configuration base as the fallback, so without a separate speed test base
	 * both configuration endpoints are built from the same base.
	 */
	@VisibleForTesting
	String getSpeedTestCfgUrl()
	{
		return getString("core.url.cfg.speedtest", getConfigUrl());
	}

	public double getCritDist()
	{
		return getDouble("core.locations.crit.dist", 10.);
	}

	public String getSpeedTestConfigEndpoint()
	{
		return ServerHelper.resolveUrl(getSpeedTestCfgUrl(), "/mobile_clients/configs/");
	}

	public long getCritDur()
	{
		return getLong("core.locations.crit.dur", 40000L);
	}

	/**
	 * Plain concatenation with no separator added, so any slash between the two parts must already
	 * be in the endpoint or in the location setting.
	 */
	public String getSpeedTestFullConfigUrl()
	{
		return getSpeedTestConfigEndpoint() + getSpeedTestLocationCfg();
	}

	public long getCritDistShort()
	{
		return getLong("core.locations.crit.dist.short", 300000L);
	}

	/**
	 * Same base as getConfigEndpoint, but with a tasks path instead of the configs path.
	 */
	public String getTasksEndpoint()
	{
		return ServerHelper.resolveUrl(getConfigUrl(), "/mobile_clients/tasks/");
	}

	public int getLocationsMax()
	{
		return getInt("core.locations.max", 300);
	}

	public long getMobileTxInterval()
	{
		return getLong("core.tx.interval.mobile.hours", 30L);
	}

	public PermissionFlags getPermissions()
	{
		return permissions;
	}

	public long getStoreTxInterval()
	{
		return getLong("core.tx.interval.store.hours", 36L);
	}

	/**
	 * Builds one row of {key, value, value type} per index. Rows are produced only when all three
	 * arrays are non-empty and keys and values have the same length; otherwise the list is empty.
	 * Example: keys {"a","b"}, values {"1","2"} and types {"int","bool"} give {"a","1","int"} and
	 * {"b","2","bool"}.
	 */
	public List<String[]> getResetPrefsTable()
	{
		String[] keys = getStringArray("core.reset.prefs.keys", defaultPrefsKeys);
		String[] values = getStringArray("core.reset.prefs.values", defaultPrefsValues);
		String[] valueTypes = getStringArray("core.reset.prefs.valuetypes", defaultPrefsValueTypes);
		List<String[]> ret = new ArrayList<>();
		if (keys.length > 0 && values.length > 0 && valueTypes.length > 0 &&
				keys.length == values.length)
		{
			for (int i = 0; i < keys.length; i++)
			{
				String[] entry = new String[3];
				entry[0] = keys[i];
				entry[1] = values[i];
				entry[2] = valueTypes[i];
				ret.add(entry);
			}
		}
		return ret;
	}

	public long getWifiTxInterval()
	{
		return getLong("core.tx.interval.wifi.hours", 22L);
	}

	public String getLocalPrefsName()
	{
		return getString("core.localprefs.name", "ro_core_prefs");
	}

	/**
	 * Constant, not a setting; no key in the defaults table changes it.
	 */
	public String getLibraryName()
	{
		return "CoreLib";
	}

	@NonNull
	public String getShortVersion()
	{
		return "9.0.2";
	}

	/**
	 * Constant, not a setting; no key in the defaults table changes it.
	 */
	public int getBufferSize()
	{
		return 2048;
	}

	/**
	 * The short version as one number, e.g. "9.0.2" gives 90002.
	 */
	public int getVersionCode()
	{
		// Each part fills two decimal digits and missing parts count as zero, so "9.1" would give
		// 90100; a part above 99 spills into the next digit pair, and a non-numeric part makes
		// parseInt throw.
		String[] parts = getShortVersion().split("\\.");
		int code = 0;
		for (int i = 0; i < 3; i++)
		{
			code = code * 100 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return code;
	}

	@NonNull
	public String getVersionName()
	{
		return getShortVersion();
	}
}
