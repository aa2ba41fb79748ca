/*
 * Links each menu action's numeric id and string name to the link handler that carries it out.
 * Constants can be looked up by id, by name, or by text that may be either. Each lookup returns
 * the first match in declaration order. If nothing matches, it logs a warning and returns
 * _UNKNOWN. Every constant holds its own handler object, created once when the enum class loads,
 * even where several constants use the same handler class.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.actions.BrowserLinkAction;
import com.ixvoza.mCare.links.actions.CallLinkAction;
import com.ixvoza.mCare.links.actions.ComingSoonLinkAction;
import com.ixvoza.mCare.links.actions.DispatchLinkAction;
import com.ixvoza.mCare.links.actions.DynamicSubMenuLinkAction;
import com.ixvoza.mCare.links.actions.MobileSitesLinkAction;
import com.ixvoza.mCare.links.actions.ProductLinkAction;
import com.ixvoza.mCare.links.actions.ServiceSwitchLinkAction;
import com.ixvoza.mCare.links.actions.UrlLinkAction;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Set of possible menu actions
 */
public enum MenuType {
	/**
	 * _UNKNOWN has id 0, a null name and a null handler, so getLinkAction returns null for it; ids
	 * jump from 13 to 17.
	 */
	_UNKNOWN             (0,   null,               null),
	PLUGIN               (1,   "plugin",           new DispatchLinkAction()),
	URL                  (2,   "url",              new BrowserLinkAction(false)),
	WTAI                 (3,   "wtai",             new CallLinkAction()),
	PAGE                 (4,   "page",             new DispatchLinkAction()),
	INTERNAL_SITE        (5,   "internalsite",     new BrowserLinkAction(false)),
	INTERNAL_INTERNAL_SITE(6,  "internalinternalsite",     new BrowserLinkAction(false)),
	PRODUCT              (7,   "product",          new ProductLinkAction()),
	SUB_MENU             (8,   "submenu",          new DynamicSubMenuLinkAction()),
	/**
	 * TAB_NAV is the only constant that passes true to BrowserLinkAction; the other browser
	 * actions pass false.
	 */
	TAB_NAV              (9,   "tabnav",            new BrowserLinkAction(true)),
	VDF_MOBILE_SITE      (10,   "vdfmsite",         new MobileSitesLinkAction()),
	DYNAMIC_CAMPAIGN     (11,   "dyncampaign",      new DispatchLinkAction()),
	QUALTRICS    		 (12,   "qualtrics",      new BrowserLinkAction(false)),
	IVR_CALL    		 (13,   "ivrcall",      	new ComingSoonLinkAction()),
	SERVICE_SWITCH       (17,   "serviceswitch",   new ServiceSwitchLinkAction()),
	NATIVE_BROWSER       (18,   "externalurl",     new UrlLinkAction());

	//-E-N-D------E-N-U-M----------------------------------------------------------------------------------------------------------------------

	private int mMenuTypeInteger;
	private String mMenuTypeString;
	private BaseLinkHandler mLinkAction;

	MenuType(int menuTypeInt, String menuTypeString, BaseLinkHandler linkAction) {
		mMenuTypeInteger = menuTypeInt;
		mMenuTypeString = menuTypeString;
		mLinkAction = linkAction;
	}

	public int toInt() {
		return mMenuTypeInteger;
	}

	@Override
	public String toString() {
		return mMenuTypeString;
	}

	public BaseLinkHandler getLinkAction() {
		return mLinkAction;
	}

	/**
	 * fromInt(0) returns _UNKNOWN without a warning, because _UNKNOWN itself holds id 0.
	 */
	public static MenuType fromInt(int type) {
		for(MenuType menuTypeIterator : MenuType.values()) {
			if(menuTypeIterator.mMenuTypeInteger == type) {
				return menuTypeIterator;
			}
		}

		AppLogger.logWarningWithThrowable(LogCategory.MCARE, "Unknown menu type: " + type, null);
		return _UNKNOWN;
	}

	/**
	 * Case-insensitive; _UNKNOWN is skipped because its name is null, and null or unmatched names
	 * log a warning and return it.
	 */
	public static MenuType fromString(String name) {
		for(MenuType menuTypeIterator : MenuType.values()) {
			if(menuTypeIterator.mMenuTypeString != null && menuTypeIterator.toString().equalsIgnoreCase(name)) {
				return menuTypeIterator;
			}
		}

		AppLogger.logWarningWithThrowable(LogCategory.MCARE, "Unknown menu type: " + name, null);
		return _UNKNOWN;
	}

	public static MenuType fromIntOrString(String name) {
		// MIN_VALUE marks input that is not a number; no constant uses that id, so such input can
		// match only by name.
		int type = Integer.MIN_VALUE;
		try {
			type = Integer.parseInt(name);
		} catch(NumberFormatException exception) {
			// do nothing, it's ok
		}

		// One pass tries both the name and the parsed id, e.g. "8" and "SUBMENU" both give
		// SUB_MENU, while "0" gives _UNKNOWN without a warning.
		for(MenuType menuTypeIterator : MenuType.values()) {
			if((menuTypeIterator.mMenuTypeString != null && menuTypeIterator.toString().equalsIgnoreCase(name)) ||
					menuTypeIterator.mMenuTypeInteger == type) {
				return menuTypeIterator;
			}
		}

		AppLogger.logWarningWithThrowable(LogCategory.MCARE, "Unknown menu type: " + name, null);
		return _UNKNOWN;
	}

}
