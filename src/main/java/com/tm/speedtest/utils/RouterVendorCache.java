/*
 * Maps vendor prefixes of Wi-Fi BSSIDs to router types. Each prefix is the first six hex digits
 * padded with six zeros into a 12-digit key, and one lazily created instance holds the map. On
 * first use the map is filled either from the built-in defaults, which are then written to app
 * preferences, or from the '#'-separated lists already stored there. Lookups and additions
 * normalize a BSSID by trimming it and removing colons, and additions store the whole map again.
 */
package com.tm.speedtest.utils;

import com.tm.prefs.local.AppPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class RouterVendorCache.
 * 
 */
public class RouterVendorCache {

	/**
	 * The Enum RouterType.
	 * 
	 */
	public enum RouterType {

		/**
		 * The FRITZBOX.
		 */
		FRITZBOX,

		/**
		 * The EASYBOX.
		 */
		EASYBOX,

		/**
		 * The UNKNOWN.
		 */
		UNKNOWN,

		/**
		 * The NOT_SUPPORTED.
		 */
		NOT_SUPPORTED,
	};

	/**
	 * The Constant MAX_PREFIXES.
	 */
	private static final int MAX_PREFIXES = 100;

	/**
	 * The instance.
	 */
	private static RouterVendorCache instance;

	/**
	 * The prefix to type.
	 */
	private HashMap<String, RouterType> prefixToType;

	private RouterVendorCache() {
		ensureLoaded();
	}

	/**
	 * Instantiates a new router vendor cache.
	 *
	 * @return the router vendor cache
	 */
	public static RouterVendorCache getInstance() {
		if (instance == null) {
			instance = new RouterVendorCache();
		}
		return instance;
	}

	private void loadPrefixes(final String prefixes, final RouterType routerType) {

		if (prefixes != null && prefixes.length() > 0) {

			// A stored list such as "00040E000000#00150C000000#" yields two items, because split
			// drops trailing empty strings; empty items from "##" are skipped below.
			final String[] prefix = prefixes.split("#");

			if (prefix.length > 0) {
				for (String item : prefix) {
					// An existing key keeps its first type, so a prefix present in both stored
					// lists stays EASYBOX, since that list is loaded first.
					if (item.length() > 0 && !prefixToType.containsKey(item)) {
						prefixToType.put(item, routerType);
					}
				}
			}
		}
	}

	/**
	 * Ensure loaded.
	 */
	private void ensureLoaded() {
		if (prefixToType == null || prefixToType.isEmpty()) {
			loadDefaults();
		}
	}

	/**
	 * Load defaults.
	 */
	private void loadDefaults() {
		if (prefixToType == null) {
			prefixToType = new HashMap<String, RouterType>();
		}

		// The defaults are used only when the stored Easybox list is empty. Otherwise both stored
		// lists are loaded as they are, so an empty stored Fritzbox list gives no Fritzbox
		// prefixes.
		if (AppPrefs.getOuiEasybox().length() == 0) {

			// Easybox

			prefixToType.put("002308000000", RouterType.EASYBOX);
			prefixToType.put("8A252C000000", RouterType.EASYBOX);
			prefixToType.put("944A0C000000", RouterType.EASYBOX);
			prefixToType.put("507E5D000000", RouterType.EASYBOX);
			prefixToType.put("00264D000000", RouterType.EASYBOX);

			// Fritzbox

			prefixToType.put("00040E000000", RouterType.FRITZBOX);
			prefixToType.put("00150C000000", RouterType.FRITZBOX);
			prefixToType.put("001A4F000000", RouterType.FRITZBOX);
			prefixToType.put("001C4A000000", RouterType.FRITZBOX);
			prefixToType.put("001F3F000000", RouterType.FRITZBOX);
			prefixToType.put("0024FE000000", RouterType.FRITZBOX);
			prefixToType.put("0896D7000000", RouterType.FRITZBOX);
			prefixToType.put("246511000000", RouterType.FRITZBOX);
			prefixToType.put("3431C4000000", RouterType.FRITZBOX);
			prefixToType.put("3481C4000000", RouterType.FRITZBOX);
			prefixToType.put("5C4979000000", RouterType.FRITZBOX);
			prefixToType.put("9CC7A6000000", RouterType.FRITZBOX);
			prefixToType.put("BC0543000000", RouterType.FRITZBOX);
			prefixToType.put("C02506000000", RouterType.FRITZBOX);
			prefixToType.put("C80E14000000", RouterType.FRITZBOX);

			// After the defaults are written back, the next load takes the stored-list branch.
			persistPrefixes();
		}

		else {

			loadPrefixes(AppPrefs.getOuiEasybox(), RouterType.EASYBOX);
			loadPrefixes(AppPrefs.getOuiFritzbox(), RouterType.FRITZBOX);
		}

	}

	/**
	 * Persist prefixes.
	 */
	private void persistPrefixes() {
		if (prefixToType != null && !prefixToType.isEmpty()) {

			StringBuilder fritzbox = new StringBuilder(256);
			StringBuilder easybox = new StringBuilder(256);
			int fritz = 0;
			int eb = 0;

			for (Map.Entry<String, RouterType> item : prefixToType.entrySet()) {
				// At most MAX_PREFIXES (100) entries per type are written, in HashMap iteration
				// order, and any extra ones are missing after the next load. Entries of other
				// types stay only in memory.
				if (item.getValue() == RouterType.EASYBOX && eb < MAX_PREFIXES) {
					easybox.append(item.getKey()).append("#");
					eb++;
				} else if (item.getValue() == RouterType.FRITZBOX && fritz < MAX_PREFIXES) {
					fritzbox.append(item.getKey()).append("#");
					fritz++;
				}
			}
			AppPrefs.setOuiEasybox(easybox.toString());
			AppPrefs.setOuiFritzbox(fritzbox.toString());
		}
	}

	/**
	 * Gets the router type.
	 *
	 * @param bssid the bssid
	 * @return the router type
	 */
	public RouterType getRouterType(String bssid) {
		if (bssid == null) {
			return RouterType.UNKNOWN;
		}
		String address = bssid.trim().replace(":", "");
		// For example, "00:04:0E:12:34:56" becomes "00040E123456" and is looked up as
		// "00040E000000", giving FRITZBOX. Matching is case-sensitive against the uppercase keys.
		if (address.length() != 12) {
			return RouterType.UNKNOWN;
		}

		// the 6 hex digit vendor prefix, padded to the 12 digit key format
		address = address.substring(0, 6) + "000000";

		if (prefixToType.containsKey(address)) {
			return prefixToType.get(address);
		} else {
			return RouterType.UNKNOWN;
		}
	}

	/**
	 * Adds the prefix.
	 *
	 * @param bssid the bssid
	 * @param routerType the router type
	 */
	public void addPrefix(String bssid, RouterType routerType) {
		if (bssid == null || bssid.equals("02:00:00:00:00:00")) {
			return;
		}
		String address = bssid.trim().replace(":", "");
		if (address.length() != 12) {
			return;
		}
		address = address.substring(0, 6) + "000000";
		if (address != null && prefixToType != null) {
			// A prefix that is already known keeps its type, but the map is still persisted on
			// every call that gets this far.
			if (!prefixToType.containsKey(address)) {
				prefixToType.put(address, routerType);
			}
		}
		persistPrefixes();
	}
}
