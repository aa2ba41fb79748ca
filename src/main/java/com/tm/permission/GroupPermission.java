/*
 * A PermissionEntry of type GROUP that adds an optional format id. The id is written under "fmtId"
 * in JSON and in the describe output only when non-empty, and fromJson reads it back after the
 * base fields.
 */
package com.tm.permission;

import android.text.TextUtils;

import com.tm.monitoring.MonitorManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPermission extends PermissionEntry {
	private String formatId;

	public GroupPermission() {
		super();
		formatId = "";
		type = PermissionType.GROUP;
	}

	@Override
	JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			if (!TextUtils.isEmpty(formatId)) {
				json.put("fmtId", formatId);
			}
		} catch (JSONException exc) {
			MonitorManager.reportException(exc);
		}
		return json;
	}

	@Override
	protected final void appendDetails(StringBuilder builder) {
		if(builder == null) return;
		if (!TextUtils.isEmpty(formatId)) {
			builder.append("fmtId{");
			builder.append(formatId);
			builder.append("}");
		}
	}

	@Override
	public void fromJson(JSONObject ctx) {
		super.fromJson(ctx);
		try {
			// A missing key keeps the empty default.
			if (ctx.has("fmtId")) {
				formatId = ctx.getString("fmtId");
			}
		} catch (JSONException exc) {
			MonitorManager.reportException(exc);
		}
	}
}
