/*
 * Creates a UserPermission or GroupPermission from JSON based on its "t" ordinal and fills it
 * through fromJson. It returns null for null input, a missing "t", or any other type number,
 * including NONE.
 */
package com.tm.permission;

import androidx.annotation.Nullable;

import com.tm.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PermissionFactory {

	@Nullable
	public static PermissionEntry parse(JSONObject ctx) {
		if(ctx == null || !ctx.has("t")) {
			return null;
		}
		int type = 0;
		try {
			// If "t" is not an int, type stays 0, which is NONE, so null is returned.
			type = ctx.getInt("t");
		} catch (JSONException exc) {
			ErrorLogger.info(PermissionFactory.class.getSimpleName(), exc.getMessage());
		}
		PermissionEntry entry = null;
		if(type == PermissionEntry.PermissionType.USER_ONLY.ordinal()) {
			entry =  new UserPermission();
		} else if (type == PermissionEntry.PermissionType.GROUP.ordinal()) {
			entry = new GroupPermission();
		}
		if(entry != null) {
			entry.fromJson(ctx);
			return entry;
		}
		return null;
	}
}
