/*
 * Looks up a Display by id through the system DisplayManager, which is fetched once on first use
 * and left null below API 17, so getDisplay then returns null instead of touching the service.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import com.tm.runtime.interfaces.DisplayProvider

/**
 * --- DisplayInfoProvider2 ---
 * Provides information about the device display via [DisplayManager].
 */
@SuppressLint("SystemServiceDetected")
internal class DisplayInfoProvider2(private val context: Context) : DisplayProvider {

    /**
     * The lazy delegate runs this block once, on first access, and reuses the result for every
     * later call.
     */
    private val displayManagerLazy: DisplayManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        } else null
    }

    private val displayManager: DisplayManager? get() = displayManagerLazy

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun getDisplay(displayId: Int): Display? =
        displayManager?.getDisplay(displayId)
}
