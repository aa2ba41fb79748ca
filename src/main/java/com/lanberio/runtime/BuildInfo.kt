package com.lanberio.runtime

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.tm.monitoring.MonitorManager

/**
 * The platform level the runtime runs on, and whether the host app holds carrier privileges,
 * which stand in for the phone-state permission where subscriptions are read.
 */
object BuildInfo {

    val sdkInt: Int
        get() = Build.VERSION.SDK_INT

    val permissions = CarrierPrivileges()

    class CarrierPrivileges {
        val isGranted: Boolean
            get() {
                val tm = MonitorManager.getContext()
                    ?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                return tm?.hasCarrierPrivileges() ?: false
            }
    }
}
