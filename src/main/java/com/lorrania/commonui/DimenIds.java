/*
 * Integer constants for two margin dimensions, exposed as static fields.
 */
package com.lorrania.commonui;

public final class DimenIds {

    public static final int dimenMarginSmall = 2131166584;
    public static final int dimenMarginLarge = 2131166591;
}
