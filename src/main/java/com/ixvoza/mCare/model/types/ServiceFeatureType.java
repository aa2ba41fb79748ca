/*
 * Maps service feature names to constants, and Jackson uses fromString to turn JSON strings into
 * values of this type.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Set of possible service features
 */
public enum ServiceFeatureType {
	_UNKNOWN(null),

	EXTRA_LIMITS   ("extraLimits"),
	NET_NEUTRALITY ("netNeutrality");

	//-E-N-D------E-N-U-M----------------------------------------------------------------------------------------------------------------------

	private String mTypeName;

	ServiceFeatureType(String typeName) {
		mTypeName = typeName;
	}

	@Override
	public String toString() {
		return mTypeName;
	}

	/**
	 * Case-insensitive match, so "extralimits" gives EXTRA_LIMITS; null or unmatched names log a
	 * warning and give _UNKNOWN, so deserialization does not fail on them.
	 */
	@JsonCreator
	public static ServiceFeatureType fromString(String name) {
		for(ServiceFeatureType nameIterator : ServiceFeatureType.values()) {
			if(nameIterator.mTypeName != null && nameIterator.toString().equalsIgnoreCase(name)) {
				return nameIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown LockType name: " + name);
		return _UNKNOWN;
	}

}
