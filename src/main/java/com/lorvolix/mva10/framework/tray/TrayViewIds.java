package com.lorvolix.mva10.framework.tray;

/**
 * View-tag keys of the tray adapters.
 */
public final class TrayViewIds {
    public static final int animatorTag = R.id.tray_animator_tag;
}
