/*
 * Reacts to any broadcast it receives by tracing a start-from-reboot event and, on Android O and
 * later, asking MonitorManager to schedule its post-reboot work. It then increments the stored
 * reboot counter and writes a debug line. Any exception is reported instead of escaping the
 * receiver.
 */
package com.ixvoza.netperform.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.tracing.ServiceTracer;
import com.tm.util.ErrorLogger;

public class RebootIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
            try {
                // trace start event
                MonitorManager.getInstance().getServiceTracer().traceEvent(ServiceTracer.EventType.OnStartFromRebootIntent);
                if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.O) {
                    MonitorManager.getInstance().scheduleAfterReboot();
                }


                // count up reboot
                int rebootCounter = AppPrefs.getRebootNumber() + 1;
                AppPrefs.setRebootNumber(rebootCounter);

                // log for debugging
                ErrorLogger.debug("REBOOT_COMPLETED", "reboot counter " + rebootCounter);


            } catch (final Exception e) {
                MonitorManager.reportException(e);
            }
        }
}
