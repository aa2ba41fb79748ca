/*
 * Declares a serializable final type with two int accessors and no fields, so serialization writes
 * no instance state.
 */
package com.lorrania.foundation.ui.mva10layout;

import java.io.Serializable;

public final class Dimensions implements Serializable {

    final
    public int getWidth() {
        throw null;
    }

    final
    public int getHeight() {
        throw null;
    }
}
