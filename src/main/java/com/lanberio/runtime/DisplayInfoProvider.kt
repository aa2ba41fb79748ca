package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.view.Display
import android.view.WindowManager
import com.tm.runtime.interfaces.DefaultDisplayProvider

/**
 * Gives the default display of the window manager.
 */
@SuppressLint("SystemServiceDetected")
class DisplayInfoProvider(private val context: Context) : DefaultDisplayProvider {

  @Suppress("DEPRECATION")
  override fun getDefaultDisplay(): Display =
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
}
