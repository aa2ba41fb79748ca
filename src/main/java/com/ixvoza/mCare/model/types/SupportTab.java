/*
 * Resolves tab names to constants by a case-insensitive match on the server name, so "chat" yields
 * CHAT. Unmatched input logs a warning and yields _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum SupportTab {
    _UNKNOWN(null),
    FAQS("FAQS"),
    CHAT("Chat"),
    FORUM("Forum"),
    CALLBACK("Callback");

    private String mTabServerName;

    SupportTab(String name) {
        mTabServerName = name;
    }

    public static SupportTab fromString(String valStr) {
        for (SupportTab tabName : SupportTab.values()) {
            if(tabName.mTabServerName != null && tabName.mTabServerName.equalsIgnoreCase(valStr))
            {
                return tabName;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown 24/7 tab name: " + valStr);
        return _UNKNOWN;
    }

    /**
     * Returns null for _UNKNOWN. toString is not overridden, so it still gives the constant name,
     * for example "CALLBACK".
     */
    public String getTabServerName() {
        return mTabServerName;
    }
}
