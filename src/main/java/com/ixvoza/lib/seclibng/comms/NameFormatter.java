package com.ixvoza.lib.seclibng.comms;

/**
 * Names of classes as they appear in events.
 */
public final class NameFormatter {
    /**
     * The simple name of a class name, without its package or outer classes:
     * "com.ixvoza.mCare.ui.HomeActivity$1" gives "HomeActivity".
     */
    public static String formatName(String className) {
        if (className == null || className.isEmpty()) {
            return "NA";
        }
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }
}
