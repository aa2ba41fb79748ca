/*
 * Holds the layout id that NotificationHelper inflates for its custom notification view.
 */
package com.ixvoza.mbe.sdk;

public final class LayoutRes2 {
    /**
     * Layout
     */
    public static final int notificationLayout = 2131558481;
}
