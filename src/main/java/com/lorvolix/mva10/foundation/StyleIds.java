/*
 * Holds two style resource ids as compile-time int constants.
 */
package com.lorvolix.mva10.foundation;

public final class StyleIds {
    public static final int primaryStyle = 2132017542;
    public static final int secondaryStyle = 2132018028;
}
