package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Describes all possible topup types
 * <p> <b>NOTE:</b> Names are specifically defined accordingly to string names used on well defined service model.
 * <p> <b>CAREFUL if need to change</b>
 */
public enum TopupType {
	TOPUPSSIMPLETOPUPS_XL      ("TOPUPSSIMPLETOPUPS_XL"),
	TOPUPSAUTOMATICTOPUPS_XL   ("TOPUPSAUTOMATICTOPUPS_XL"),
	TOPUPSRECURRINGTOPUPS_XL   ("TOPUPSRECURRINGTOPUPS_XL"),
	MENU                   ("MENU"),

	/**
	 * _UNKNOWN carries "NONE_NONE", so toString() is never null and fromString("none_none")
	 * returns _UNKNOWN without logging.
	 */
	_UNKNOWN				     ("NONE_NONE");

	private String mNameStr;

	TopupType(String nameStr) {
		mNameStr = nameStr;
	}

	/**
	 * Used by Jackson. The first case-insensitive match wins; any other input, including null,
	 * logs and yields _UNKNOWN.
	 */
	@JsonCreator
	public static TopupType fromString(String name) {
		for(TopupType nameIterator : TopupType.values()) {
			if(nameIterator.mNameStr != null && nameIterator.toString().equalsIgnoreCase(name)) {
				return nameIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown enum name: " + name);
		return _UNKNOWN;
	}

	@Override
	public String toString() {
		return mNameStr;
	}

}
