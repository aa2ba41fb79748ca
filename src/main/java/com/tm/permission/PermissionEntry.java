/*
 * Base record for a permission entry: its type, state, three y flags, a result flag and a creation
 * timestamp. It is persisted as compact JSON and rendered by describe for diagnostics. toJson
 * writes type and state as enum ordinals and each flag only when true. fromJson reads only the
 * keys that are present, so absent keys keep the constructor defaults. Equality and hashing use
 * only timestamp and type, which PermissionManager.update relies on to match a stored entry, and
 * subclasses add their own fields through appendDetails.
 */
package com.tm.permission;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.util.time.TimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public abstract class PermissionEntry {
	/**
	 * Emitted as v{...} in describe output only; it is not written to JSON.
	 */
	private static final int VERSION = 3;

	// Pending data
	public String pendingData;

	public boolean y1Enabled;
	public boolean y2Enabled;
	public boolean y3Enabled;

	/**
	 * Package-private so that PermissionManager can set it directly.
	 */
	boolean hasResult;

	// Permission Status
	public PermissionState state;
	public PermissionType type;

	private long timestamp;

	private String y1Key;
	private String y2Key;
	private String y3Key;
	private String stateKey;
	private String resultKey;
	private String timestampKey;

	PermissionEntry() {
		type = PermissionType.NONE;
		state = PermissionState.OFF_MANUAL;
		hasResult = false;
		y1Enabled = false;
		y2Enabled = false;
		y3Enabled = false;
		pendingData = "";
		timestamp = 0;
		timestampKey = "ts";
		y1Key = "y1";
		y2Key = "y2";
		y3Key = "y3";
		stateKey = "s";
		resultKey = "res";
		// Creation time in milliseconds, overriding the 0 set above. fromJson replaces it with the
		// stored value, which keeps equality stable across save and load.
		timestamp = SystemInfo.getNowMillis();
	}

	JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Ordinals are persisted, so reordering or inserting enum constants changes the
			// meaning of stored data.
			json.put("t", type.ordinal());
			json.put(timestampKey, timestamp);
			json.put(stateKey, state.ordinal());
			// Flags are stored as 1 only when true; an absent key means false.
			if (hasResult) {
				json.put(resultKey, 1);
			}
			if (y2Enabled) {
				json.put(y2Key, 1);
			}
			if (y1Enabled) {
				json.put(y1Key, 1);
			}
			if (y3Enabled) {
				json.put(y3Key, 1);
			}
		} catch (JSONException exc) {
			MonitorManager.reportException(exc);
		}
		return json;
	}

	void fromJson(JSONObject ctx) {
		try {
			if (ctx.has("t")) {
				// values() is indexed directly, so an out-of-range number throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				type = PermissionType.values()[ctx.getInt("t")];
			}
			if (ctx.has(timestampKey)) {
				timestamp = ctx.getLong(timestampKey);
			}
			if (ctx.has(y2Key)) {
				// Any value other than 1 reads as false.
				y2Enabled = ctx.getInt(y2Key) == 1;
			}
			if (ctx.has(y1Key)) {
				y1Enabled = ctx.getInt(y1Key) == 1;
			}
			if (ctx.has(y3Key)) {
				y3Enabled = ctx.getInt(y3Key) == 1;
			}

			if (ctx.has(stateKey)) {
				state = PermissionState.values()[ctx.getInt(stateKey)];
			}
			if (ctx.has(resultKey)) {
				hasResult = ctx.getInt(resultKey) == 1;
			}
		} catch (JSONException exc) {
			MonitorManager.reportException(exc);
		}
	}

    final String describe() {
        // Output is brace-delimited key{value} pairs, for example
        // {v{3}acTs{...}type{1}y1En{0}...res{0}}, with subclass details placed before the closing
        // brace.
        StringBuilder builder = new StringBuilder(1024);
        builder.append("{");

        builder.append("v{");
        builder.append(VERSION);
        builder.append("}");

        builder.append("acTs{");
        builder.append(TimeUtils.formatDate(new Date(timestamp)));
        builder.append("}");

        builder.append("type{");
        builder.append(type.ordinal());
        builder.append("}");

        builder.append("y1En{");
        builder.append(y1Enabled ? 1 : 0);
        builder.append("}");

        builder.append("y2En{");
        builder.append(y2Enabled ? 1 : 0);
        builder.append("}");

        builder.append("y3En{");
        builder.append(y3Enabled ? 1 : 0);
        builder.append("}");

        builder.append("state{");
        builder.append(state.ordinal());
        builder.append("}");

        builder.append("res{");
        builder.append(hasResult ? 1 : 0);
        builder.append("}");

        appendDetails(builder);
        builder.append("}");

        return builder.toString();
    }

	protected abstract void appendDetails(StringBuilder builder);

    public enum PermissionState {
        OFF_MANUAL, OFF_REMOTE, ON, UPDATED
    }

	public enum PermissionType {
		NONE, USER_ONLY, GROUP
	}

	@Override
	public boolean equals(@NonNull Object entry) {
		if (entry instanceof PermissionEntry) {
			PermissionEntry e = (PermissionEntry) entry;
			return e.timestamp == timestamp && e.type == type;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = type.hashCode();
		// Folds the 64-bit timestamp into 32 bits by XORing its halves, consistent with equals.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}
}
