/*
 * Returns true only when the configuration's masked night-mode bits equal UI_MODE_NIGHT_YES.
 */
package com.lorrania.foundation.extensions

import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.content.res.Resources

fun Resources.isDarkModeOn(): Boolean =
    configuration.uiMode and UI_MODE_NIGHT_MASK == UI_MODE_NIGHT_YES
