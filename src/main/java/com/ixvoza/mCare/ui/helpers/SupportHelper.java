package com.ixvoza.mCare.ui.helpers;

import com.ixvoza.mCare.Session;

/**
 * The app-wide switch of the 24/7 support entry (the support orb): the server's feature toggle
 * "ft_support", on unless the configuration turns it off.
 */
public final class SupportHelper {

    private SupportHelper() {
    }

    public static boolean isSupportEnabled() {
        return Session.getInstance().getConfigBoolean("ft_support", true);
    }
}
