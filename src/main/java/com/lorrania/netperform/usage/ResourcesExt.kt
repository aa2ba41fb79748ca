package com.lorrania.netperform.usage

import android.content.res.Resources

/**
 * Height of the system status bar in pixels, 0 when the platform defines none.
 */
fun Resources.statusBarHeight(): Int {
    val id = getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) getDimensionPixelSize(id) else 0
}
