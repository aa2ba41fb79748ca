package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Describes configurable periodicity for an TOPUPSAUTOMATICTOPUPS_XL topup type.
 * <p> <b>NOTE:</b> Names are specifically defined accordingly to string names used on well defined service model.
 * <p> <b>CAREFUL if need to change</b>
 */
public enum TopupPeriodicity {
	/**
	 * _UNKNOWN has a null name: toString() returns null and fromString never matches it.
	 */
	_UNKNOWN(null),

	WEEKLY("WEEKLY"),
	MONTHLY("MONTHLY"),
	THRESHOLD("THRESHOLD");

	private String mTypeName;

	TopupPeriodicity(String typeName) {
		mTypeName = typeName;
	}

	@Override
	public String toString() {
		return mTypeName;
	}

	/**
	 * Used by Jackson. Matching ignores case, so "weekly" gives WEEKLY; null or unknown input logs
	 * and yields _UNKNOWN.
	 */
	@JsonCreator
	public static TopupPeriodicity fromString(String name) {
		for(TopupPeriodicity nameIterator : TopupPeriodicity.values()) {
			if(nameIterator.mTypeName != null && nameIterator.toString().equalsIgnoreCase(name)) {
				return nameIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown AutomaticTopupPeriodicity name: " + name);
		return _UNKNOWN;
	}
}
