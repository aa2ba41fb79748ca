package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Describes all possible subscription statuses.
 * <p> <b>NOTE:</b> Names are specifically defined accordingly to string names used on well defined service model.
 * <p> <b>CAREFUL if need to change</b>
 */
public enum SubscriptionStatus {
	/**
	 * _UNKNOWN has a null name: toString() returns null for it and fromString never matches it.
	 */
	_UNKNOWN(null),

	ACTIVE("ACTIVE"),
	SUSPENDED("SUSPENDED"),
	HALTED("HALTED");

	//-E-N-D------E-N-U-M----------------------------------------------------------------------------------------------------------------------

	private String mStatusName;

	SubscriptionStatus(String statusName) {
		mStatusName = statusName;
	}

	@Override
	public String toString() {
		return mStatusName;
	}

	/**
	 * Used by Jackson. Matching ignores case, so "active" gives ACTIVE; null or unknown input logs
	 * and yields _UNKNOWN, never null.
	 */
	@JsonCreator
	public static SubscriptionStatus fromString(String name) {
		for(SubscriptionStatus nameIterator : SubscriptionStatus.values()) {
			if(nameIterator.mStatusName != null && nameIterator.toString().equalsIgnoreCase(name)) {
				return nameIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown Status name: " + name);
		return _UNKNOWN;
	}

}
