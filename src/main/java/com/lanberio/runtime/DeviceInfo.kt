/*
 * Supplies the manufacturer, captured at construction, and the SDK level, read on each call.
 */
package com.lanberio.runtime

import android.os.Build
import com.tm.runtime.interfaces.IdentityProvider

class DeviceInfo : IdentityProvider {
  private val manufacturer: String = Build.MANUFACTURER

  override fun getIdentifier(): String = manufacturer

  override fun getVersion(): Int = Build.VERSION.SDK_INT
}
