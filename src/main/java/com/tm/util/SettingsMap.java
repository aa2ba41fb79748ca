/*
 * Each getter looks up an Object and casts it to the requested type. A missing key, a stored null
 * or a value of another type all yield the caller's default. put accepts any value, including
 * null.
 */
package com.tm.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;

/**
 * Typed key-value settings; getters fall back to the given default.
 */
public abstract class SettingsMap implements Cloneable {

	private HashMap<String, Object> values = new HashMap<>();

	@Override
	@NonNull
	public SettingsMap clone() throws CloneNotSupportedException {
		try {
			SettingsMap clone = (SettingsMap) super.clone();
			clone.values = new HashMap<>(this.values);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new Error();
		}
	}

	protected double getDouble(@NonNull final String key, double def) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				def = (Double) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	/**
	 * The cast does not widen or convert. After put("n", 5L), getInt("n", 7) returns 7, and
	 * getLong("n", 7) returns 5.
	 */
	public int getInt(@NonNull final String key, int def) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				def = (Integer) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	public long getLong(@NonNull final String key, long def) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				def = (Long) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	protected boolean getBoolean(@NonNull final String key, boolean def) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				def = (Boolean) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	@NonNull
	protected List<Integer> getIntList(@NonNull final String key,@NonNull List<Integer> def) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				// The cast checks only that the value is a List. Its elements are not checked to
				// be Integers here.
				def = (List<Integer>) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	@NonNull
	protected String[] getStringArray(@NonNull final String key,@NonNull String[] def) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				def = (String[]) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	@NonNull
	public String getString(@NonNull final String key, @NonNull String def ) {
		Object v = this.values.get(key);
		if (v != null) {
			try {
				def = (String) v;
			} catch (Exception x) {
				// using default
			}
		}
		return def;
	}

	public void put(@NonNull final String key,@Nullable Object value){
		this.values.put(key,value);
	}
}
