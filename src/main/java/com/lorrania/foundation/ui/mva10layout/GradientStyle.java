/*
 * Lists fifteen gradient styles; StyleSwitchMap assigns case numbers only to the eight declared
 * before DREAM.
 */
package com.lorrania.foundation.ui.mva10layout;

public enum GradientStyle {
    RED_WAVES ,
    RED_GRADIENT,
    WHITE_WAVES ,
    GREY_GRADIENT ,
    GREY_SOLID,
    ERROR_RED_WAVES,
    ERROR_RED_GRADIENT,
    CUSTOM,
    DREAM,
    SUNSET,
    HOPE,
    MIDNIGHT,
    WHITE,
    GRAYWIND,
    GREYSKY
}
