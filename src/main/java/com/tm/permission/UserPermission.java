/*
 * A PermissionEntry of type USER_ONLY with no extra fields, so describe adds nothing after the
 * base fields.
 */
package com.tm.permission;

public class UserPermission extends PermissionEntry {
	public UserPermission() {
		super();
		type = PermissionType.USER_ONLY;
	}

	@Override
	protected final void appendDetails(StringBuilder builder) {
  		// do nothing here
	}
}
