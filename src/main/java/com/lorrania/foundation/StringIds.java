/*
 * Holds a single compile-time int constant named stringResId.
 */
package com.lorrania.foundation;

public final class StringIds {
    public static final int stringResId = 2132017834;
}
