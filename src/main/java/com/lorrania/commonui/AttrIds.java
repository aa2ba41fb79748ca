/*
 * Integer constants, one per attribute, exposed as static fields.
 */
package com.lorrania.commonui;

public final class AttrIds {

    public static final int attrBackground = 2130772054;
    public static final int attrTextColor = 2130772055;
}
