package com.lorrania.foundation.ui.currencytextview;

/** To configure the type of separator which is used to separate the amount and the currency. */
public enum CurrencySeparator {
    /**
     * CurrencySwitchMap reads these by ordinal, and NONE has no entry.
     */
    NONE,
    SPACE
}
