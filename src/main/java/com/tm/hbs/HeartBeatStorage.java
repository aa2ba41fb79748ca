/*
 * Persists the heartbeat activation code and HeartBeatState in their own SharedPreferences file,
 * reached through the context from MonitorManager. Every save goes through apply. loadState builds
 * a new state object with defaults for missing keys, so an empty store loads as INACTIVE with zero
 * timestamps.
 */
package com.tm.hbs;

import android.content.SharedPreferences;
import android.util.Base64;

import com.tm.monitoring.MonitorManager;

import java.io.File;

class HeartBeatStorage
{
	private static final String	KEY_LAST_TRANSMISSION_TS	= "KEY_LAST_TRANSMISSION_TS";
	private static final String	KEY_LAST_TRANSMISSION_RESPONSE = "KEY_LAST_TRANSMISSION_RESPONSE";
	private static final String	KEY_ACTIVATION_CODE			= "KEY_ACTIVATION_CODE";
	private static final String	KEY_HEARTBEAT_STATE			= "KEY_HEARTBEAT_STATE";
	/**
	 * The key string is kept as spelled; changing it would orphan values already stored under it.
	 */
	private static final String	KEY_ACTICATION_TS			= "KEY_ACTICATION_TS";
	private static final String	KEY_DEACTIVATION_TS			= "KEY_DEACTIVATION_TS";
	private static final String	APPLICATION_NAMESPACE		= "tm_heartbeat_prefs";


	static void clearPreferences()
	{
		// clear and apply empty the preferences in memory; the deletes below then remove the XML
		// file and its .xml.bak backup under the app's shared_prefs directory.
		SharedPreferences.Editor editor = preferences().edit();
		editor.clear();
		editor.apply();

		final String prefsName = MonitorManager
				.getContext()
				.getFilesDir()
				.getParent() + "/shared_prefs/" + APPLICATION_NAMESPACE + ".xml";
		File xmlFile = new File(prefsName);
		xmlFile.delete();

		final String prefsNameBak = MonitorManager
				.getContext()
				.getFilesDir()
				.getParent() + "/shared_prefs/" + APPLICATION_NAMESPACE + ".xml.bak";
		xmlFile = new File(prefsNameBak);
		xmlFile.delete();
	}

	static void saveActivationCode(long code)
	{
		writeLong(KEY_ACTIVATION_CODE, code);
	}

	static long loadActivationCode()
	{
		// -1 is returned when nothing is stored, which matches neither an activation nor the
		// deactivation code.
		return readLong(KEY_ACTIVATION_CODE, -1);
	}

	static void saveState(final HeartBeatState state)
	{
		SharedPreferences.Editor editor = preferences().edit();
		editor.putLong(KEY_ACTICATION_TS, state.activationTs);
		editor.putLong(KEY_DEACTIVATION_TS, state.deactivationTs);
		editor.putLong(KEY_LAST_TRANSMISSION_TS, state.lastTransmissionTs);
		editor.putString(KEY_LAST_TRANSMISSION_RESPONSE, Base64.encodeToString(state.lastResponse.getBytes(), Base64.NO_WRAP));
		// Modes are stored as ordinals, so the order of ActivationState constants must not change;
		// the reply is stored Base64-encoded and decoded again in loadState.
		editor.putInt(KEY_HEARTBEAT_STATE, state.state.ordinal());
		editor.apply();
	}

	static HeartBeatState loadState()
	{
		SharedPreferences preferences = preferences();
		HeartBeatState state = new HeartBeatState();

		state.activationTs = preferences.getLong(KEY_ACTICATION_TS, 0);
		state.deactivationTs = preferences.getLong(KEY_DEACTIVATION_TS, 0);
		state.lastTransmissionTs = preferences.getLong(KEY_LAST_TRANSMISSION_TS, 0);
		state.lastResponse = new String(Base64.decode(preferences.getString(KEY_LAST_TRANSMISSION_RESPONSE, ""), Base64.NO_WRAP));
		// A missing key gives ordinal 0, INACTIVE, which makes startHeartBeat send the initial
		// heartbeat.
		state.state = HeartBeatMonitor.ActivationState.values()[preferences.getInt(KEY_HEARTBEAT_STATE, 0)];

		return state;
	}

	private static long readLong(String key, long val)
	{
		SharedPreferences pref = preferences();
		return pref.getLong(key, val);
	}

	private static void writeLong(String key, long value)
	{
		SharedPreferences.Editor editor = preferences().edit();
		editor.putLong(key, value);
		editor.apply();
	}


	private static SharedPreferences preferences()
	{
		return MonitorManager
				.getContext()
				.getSharedPreferences(APPLICATION_NAMESPACE, 0);
	}
}
