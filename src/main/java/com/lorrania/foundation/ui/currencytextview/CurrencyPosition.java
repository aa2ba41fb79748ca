package com.lorrania.foundation.ui.currencytextview;

/** To configure the position of currency in the amount. */
public enum CurrencyPosition {
    /**
     * CurrencySwitchMap reads these by ordinal, so declaration order matters there.
     */
    PREFIX,
    SUFFIX
}
