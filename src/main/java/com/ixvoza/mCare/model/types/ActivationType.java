/*
 * Maps the activation type strings found in links to enum constants. Any text that matches no
 * constant yields _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Set of possible link activation types
 */
public enum ActivationType {
	/**
	 * _UNKNOWN holds a null string, so fromString never matches it and its toString returns null.
	 */
	_UNKNOWN       (null),
	BANNER         ("BANNER"),
	IVR            ("IVR"),
	SIEBEL         ("SIEBEL"),
	URL            ("URL"),
	URL_DIRECT     ("URL_DIRECT"),
	WTAI           ("WTAI"),
	WTAI_DIRECT    ("WTAI_DIRECT"),
	VDF_MOBILE_SITE("VDFMobileSite"),
	EXTERNAL_BROWSER("ExternalBrowser"),
	CALL_ME        ("CALLME"),
	CALL_ME_BYSIDE ("BYSIDE"),
	FORM           ("FORM"),
	DEEP_LINK      ("deeplink"),
	CPREAL         ("CPREAL"),
	RBTREAL        ("RBTREAL"),
	EMPTY          ("empty");

	//-E-N-D------E-N-U-M----------------------------------------------------------------------------------------------------------------------

	private String mActivationString;

	ActivationType(String str) {
		mActivationString = str;
	}

	@Override
	public String toString() {
		return mActivationString;
	}

	/**
	 * Linear scan with case-insensitive comparison, so "url" and "URL" both give URL; null or
	 * unmatched input logs a warning and returns _UNKNOWN rather than throwing.
	 */
	public static ActivationType fromString(String name) {
		for(ActivationType nameIterator : ActivationType.values()) {
			if(nameIterator.mActivationString != null && nameIterator.toString().equalsIgnoreCase(name)) {
				return nameIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown activation type: " + name);
		return _UNKNOWN;
	}

}
