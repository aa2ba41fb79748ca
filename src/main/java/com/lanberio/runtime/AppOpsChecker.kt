/*
 * Implements KeyValueLookup by answering app-op checks through the platform AppOpsManager, which
 * is fetched from the context on first use and then reused.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import com.tm.runtime.interfaces.KeyValueLookup

@SuppressLint("SystemServiceDetected")
class AppOpsChecker(
  private val context: Context
) : KeyValueLookup {

  private val appOpsManager: AppOpsManager by lazy {
    context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
  }

  override fun checkOpNoThrow(op: String, uid: Int, packageName: String): Int {
    return appOpsManager?.checkOpNoThrow(op, uid, packageName)
      ?: AppOpsManager.MODE_DEFAULT
  }


}
