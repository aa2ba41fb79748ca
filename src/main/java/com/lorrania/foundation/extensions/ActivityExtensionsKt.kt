/*
 * Extension functions on Activity that hide the soft keyboard, read the night-mode bit of the
 * configuration, and paint the status bar. setStatusBarColorTransparent chooses a color by API
 * level and passes it to setStatusBarColor. That function lays content out behind the bar, sets
 * the color, then sets or clears the light-status-bar flag.
 */
package com.lorrania.foundation.extensions

import android.app.Activity
import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.graphics.Color
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import android.view.inputmethod.InputMethodManager
import com.lorrania.foundation.ColorRes

// Hides the keyboard
fun Activity.hideKeyPad(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
        view.windowToken,
        0
    )
}

/**
 * Only UI_MODE_NIGHT_YES gives true; undefined, no, and any other masked value count as light
 * mode.
 */
fun Activity.isDarkModeEnabled(): Boolean =
    when (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
        UI_MODE_NIGHT_UNDEFINED -> false
        UI_MODE_NIGHT_NO -> false
        UI_MODE_NIGHT_YES -> true
        else -> false
    }

fun Activity.setStatusBarColor(@ColorInt color: Int, isDarkMode: Boolean) {
    with(window) {
        // This assignment replaces every earlier visibility flag, so the light-status-bar bit has
        // to be applied after it, as below.
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        statusBarColor = color

        // Status Bar Text color
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            decorView.systemUiVisibility = run {
                if (isDarkMode) {
                    // In dark mode the light-status-bar flag is cleared, so icons draw light over
                    // the color.
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }
}

fun Activity.setStatusBarColorTransparent(isDarkMode: Boolean = this.isDarkModeEnabled()) {
    if (VERSION.SDK_INT >= VERSION_CODES.M) {
        setStatusBarColor(Color.TRANSPARENT, isDarkMode)
    } else {
        // Below API 23 the light-icon flag cannot be set, so a resource color is used and
        // isDarkMode is passed as true.
        setStatusBarColor(ContextCompat.getColor(this, ColorRes.statusBarColor), true)
    }
}
