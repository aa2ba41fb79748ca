package com.tm.signal;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.network.android.NetworkTypes.NetworkGeneration;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.prefs.local.AppPrefs;

import java.util.HashMap;

/**
 * Observes signal samples per RAT, estimates sampling rate,
 * and validates whether signal data from that RAT is usable.
 */
public class SignalTracker {

	/**
	 * A null level means no sample has been taken yet, and onSample then only records state.
	 */
	private Integer lastLevel = null;
	private Long lastTimeMs;
	private int currentRadioType;

	private HashMap<Integer, SignalHistogram> samples;
	private HashMap<Integer, Boolean> enabledByType;
	private HashMap<Integer, Long> counters;

	@NonNull
	private String prefKey;

	/**
	 * @param deflt default value for RAT validity
	 * @param preferencesKey preference key associated with this tracker
	 */
	@SuppressLint("UseSparseArrays")
	public SignalTracker(boolean deflt, @NonNull String preferencesKey) {
		lastTimeMs = null;
		samples = null;
		// Counters and validity flags are keyed by the generation's ordinal, and saveEnabled
		// persists that ordinal. Reordering NetworkGeneration therefore remaps stored flags.
		currentRadioType = NetworkHelper.getNetworkType().getGeneration()
				.ordinal();

		prefKey = preferencesKey;
		enabledByType = new HashMap<>(4);
		enabledByType.put(NetworkGeneration.CLASS_2G.ordinal(), deflt);
		enabledByType.put(NetworkGeneration.CLASS_3G.ordinal(), deflt);
		enabledByType.put(NetworkGeneration.CLASS_4G.ordinal(), deflt);
		enabledByType.put(NetworkGeneration.UNKNOWN.ordinal(), deflt);
		// Must run after the defaults are seeded, because loadEnabled only overwrites keys that
		// are already present.
		loadEnabled();

		samples = new HashMap<>(4);
		counters = new HashMap<>(4);
		counters.put(NetworkGeneration.CLASS_2G.ordinal(), 0L);
		counters.put(NetworkGeneration.CLASS_3G.ordinal(), 0L);
		counters.put(NetworkGeneration.CLASS_4G.ordinal(), 0L);
		counters.put(NetworkGeneration.UNKNOWN.ordinal(), 0L);
	}

	/**
	 * Returns the number of signal samples collected for the
	 * currently active RAT. Returns null if the RAT is not tracked.
	 */
	private Long getCounter() {
		if (counters.containsKey(currentRadioType)) {
			return counters.get(currentRadioType);
		}

		return null;
	}

	/**
	 * Updates internal tracking state with the latest sample.
	 * Records signal level, timestamp, and current active RAT.
	 */
	private void updateLastState(int level) {
		lastLevel = level;
		lastTimeMs = SystemInfo.getElapsedRealtime();
		currentRadioType = NetworkHelper.getNetworkType().getGeneration()
				.ordinal();
	}

	/**
	 * Sets the signal sample counter for the currently active RAT.
	 */
	private void setCounter(long value) {
		if (counters.containsKey(currentRadioType)) {
			counters.put(currentRadioType, value);
		}
	}

	/**
	 * Loads persisted RAT validity flags from preferences.
	 */
	private void loadEnabled() {
		String s = AppPrefs
				.getSignalLevelSourceRatValidity(prefKey);
		String[] groups;
		String[] parts;

		// Expected format is "ordinal,flag#ordinal,flag#", for example "1,1#2,0#". Groups without
		// exactly two fields are skipped.
		if (s == null || (groups = s.split("#")) == null) {
			return;
		}

		for (String group : groups) {
			if (group == null || (parts = group.split(",")) == null
					|| parts.length != 2) {
				continue;
			}

			int code = Integer.valueOf(parts[0]);
			if (enabledByType.containsKey(code)) {
				// Only "1" enables. Any other value, including "true", disables.
				enabledByType.put(code, parts[1].equals("1"));
			}
		}
	}

	/**
	 * Increments the signal sample counter for the active RAT.
	 * Triggers RAT validation if sample count reaches the limit.
	 */
	private void incrementCounter() {
		Long c = getCounter();
		if (c == null) {
			return;
		}
		long v = c;

		// The counter saturates at 10. After that, samples still feed the histogram but never
		// trigger re-evaluation.
		if (v >= 10) {
			return;
		}

		// On the tenth sample the histogram is classified. If the RAT is not judged usable, the
		// counter restarts at 1 and collection continues.
		if (v + 1 >= 10) {
			if (!updateEnabledFromSample()) {
				v = 0;
			}
		}
		setCounter(v + 1);
	}

	/**
	 * Evaluates collected samples for the current RAT and
	 * decides whether the RAT should be considered valid.
	 *
	 * @return true if signal data from this RAT is considered usable
	 */
	private boolean updateEnabledFromSample() {
		boolean rv = false;
		if (samples.containsKey(currentRadioType)) {
			SignalHistogram sh = samples.get(currentRadioType);
			int vote = sh.classify();
			rv = (vote == 1) || (vote == 5);

			// Votes of 2 or more other than 5 leave the flag and preferences untouched. Only 1
			// stores enabled; 5 returns true but stores disabled.
			if (vote >= 2 && vote != 5) {
				return rv;
			}
			enabledByType.put(currentRadioType, vote == 1);
			saveEnabled();
		}
		return rv;
	}

	/**
	 * Persists RAT validity flags to preferences.
	 */
	private void saveEnabled() {
		if (enabledByType == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// HashMap order is unspecified, so the stored group order varies. loadEnabled does not
		// depend on it.
		for (int code : enabledByType.keySet()) {
			String v = enabledByType.get(code) ? "1" : "0";
			sb.append(code);
			sb.append(",");
			sb.append(v);
			sb.append("#");
		}

		AppPrefs.setSignalLevelSourceRatValidity(prefKey, sb.toString());
	}

	/**
	 * Returns whether the given RAT generation is considered valid.
	 */
	public boolean isEnabled(NetworkGeneration generation) {
		// Generations never seeded in the constructor, such as CLASS_5G, always report false.
		return enabledByType.containsKey(generation.ordinal())
				&& enabledByType.get(generation.ordinal());
	}

	/**
	 * Processes a new signal sample.
	 * Measures time since last sample and updates sampling histogram.
	 *
	 * @param level the signal level of the current sample
	 */
	public void onSample(int level) {
		// initialize
		if (lastLevel == null || lastTimeMs == null) {
			updateLastState(level);
			return;
		}

		// convert from ms to seconds & round
		int deltaSeconds = (int)Math.round((SystemInfo.getElapsedRealtime() - lastTimeMs) / 1000.0);

		// interval out of range, reset
		if (deltaSeconds < 1 || deltaSeconds > 300) {
			updateLastState(level);
			return;
		}

		SignalHistogram sh;
		if (samples.containsKey(currentRadioType)) {
			sh = samples.get(currentRadioType);
		}
		else {
			sh = new SignalHistogram();
		}

		// Records the previous level for the time it was held. It is filed under currentRadioType,
		// which is still the RAT seen at the previous sample.
		sh.addSample(lastLevel, deltaSeconds, SystemInfo.getNowMillis());
		samples.put(currentRadioType, sh);

		incrementCounter();

		// Must come last, so the histogram and counter above use the RAT from before this sample.
		updateLastState(level);
	}
}
