/*
 * Implements RuntimeMarker and holds a lazy TelecomManager. The manager is obtained from the
 * context only on API 21 (Lollipop) and above, and is null on older levels. The lookup runs only
 * when the lazy value is first read.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telecom.TelecomManager
import com.tm.runtime.interfaces.RuntimeMarker

@SuppressLint("SystemServiceDetected")
class TelecomAccess @TargetApi(Build.VERSION_CODES.LOLLIPOP) constructor(
    private val context: Context
) : RuntimeMarker {

    private val telecomManagerLazy = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        } else null
    }

}
