/*
 * Declares a final type with one long accessor, no fields and only the default constructor.
 */
package com.lorrania.foundation.ui.mva10layout;

public final class Timing {

    public long elapsedMillis() {
        throw null;
    }
}
