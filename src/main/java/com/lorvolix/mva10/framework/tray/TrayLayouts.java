package com.lorvolix.mva10.framework.tray;

/**
 * Layout resources of the tray.
 */
public final class TrayLayouts {
    public static final int fragmentTrayLayout = R.layout.fragment_tray;
    public static final int trayScreen = R.layout.fragment_tray;
    public static final int itemSubSubTrayLayout = R.layout.item_sub_sub_tray;
    public static final int trayTab = R.layout.item_sub_sub_tray;
    public static final int itemSubTrayLayout = R.layout.item_sub_tray;
    public static final int trayItem = R.layout.item_sub_tray;
    public static final int itemTrayLayout = R.layout.item_tray;
    public static final int tray_item = R.layout.item_tray;
    public static final int searchLayout = R.layout.search;
}
