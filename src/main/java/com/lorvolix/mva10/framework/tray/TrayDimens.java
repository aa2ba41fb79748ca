/*
 * Holds four int constants grouped under tray dimensions, each given as a literal value.
 */
package com.lorvolix.mva10.framework.tray;

public final class TrayDimens {
    public static final int firstDimen = 2131165538;
    public static final int secondDimen = 2131165994;
    public static final int thirdDimen = 2131166398;
    public static final int fourthDimen = 2131166464;

}
