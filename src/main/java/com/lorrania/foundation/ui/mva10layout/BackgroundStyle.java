/*
 * Lists four background styles; StyleSwitchMap numbers TRANSPARENT and WHITE_WITH_SEPARATOR by
 * ordinal.
 */
package com.lorrania.foundation.ui.mva10layout;

public enum BackgroundStyle {
    WHITE,

    TRANSPARENT,

    WHITE_WITH_SEPARATOR,

    DARK
}
