/*
 * Two tables indexed by enum ordinal give case numbers: for CurrencyPosition, SUFFIX is 1 and
 * PREFIX is 2; for CurrencySeparator, SPACE is 1 and NONE stays at the default 0.
 */
package com.lorrania.foundation.ui.currencytextview;

/** Map for {@link CurrencyPosition} and {@link CurrencySeparator}. */
public final class CurrencySwitchMap {
    public static final int[] $SwitchMap$com$vfg$foundation$ui$currencytextview$CurrencyPosition = new int[CurrencyPosition.values().length];
    public static final int[] $SwitchMap$com$vfg$foundation$ui$currencytextview$CurrencySeparator;

    static {
        $SwitchMap$com$vfg$foundation$ui$currencytextview$CurrencyPosition[CurrencyPosition.SUFFIX.ordinal()] = 1;
        $SwitchMap$com$vfg$foundation$ui$currencytextview$CurrencyPosition[CurrencyPosition.PREFIX.ordinal()] = 2;
        // Assigned once in the static block, as a final static field without an initializer
        // requires.
        $SwitchMap$com$vfg$foundation$ui$currencytextview$CurrencySeparator = new int[CurrencySeparator.values().length];
        $SwitchMap$com$vfg$foundation$ui$currencytextview$CurrencySeparator[CurrencySeparator.SPACE.ordinal()] = 1;
    }
}
