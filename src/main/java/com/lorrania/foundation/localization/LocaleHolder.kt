/*
 * Captures the default locale once, when the object is first accessed.
 */
package com.lorrania.foundation.localization

import java.util.Locale

object LocaleHolder {
    val locale: Locale = Locale.getDefault()
}
