/*
 * Maps each LogLevel ordinal to a case number, from 1 for VERBOSE to 5 for ERROR; the array is
 * sized by LogLevel.values(), so every level has a slot.
 */
package com.lorrania.foundation.logger;

/** Map for {@link LogLevel}. */
public final class LogLevelSwitchMap {
    public static final int[] $SwitchMap$com$vfg$foundation$logger$LogLevel = new int[LogLevel.values().length];

    static {
        $SwitchMap$com$vfg$foundation$logger$LogLevel[LogLevel.VERBOSE.ordinal()] = 1;
        $SwitchMap$com$vfg$foundation$logger$LogLevel[LogLevel.DEBUG.ordinal()] = 2;
        $SwitchMap$com$vfg$foundation$logger$LogLevel[LogLevel.INFO.ordinal()] = 3;
        $SwitchMap$com$vfg$foundation$logger$LogLevel[LogLevel.WARN.ordinal()] = 4;
        $SwitchMap$com$vfg$foundation$logger$LogLevel[LogLevel.ERROR.ordinal()] = 5;
    }
}
