/*
 * Handles an alarm broadcast by starting an event flush when the network check passes and no flush
 * is already marked as running. It reads the "send_event_service_running_status" flag through
 * CommsGuard and, if the flag is not "running", enqueues EventsIntentService work with action
 * "normal_events". When offline it resets the flag to "finished" and logs, and any exception is
 * reported and logged.
 */
package com.ixvoza.lib.seclibng.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvoza.lib.seclibng.ExceptionReporter;
import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.comms.NameFormatter;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(context!=null) {
                boolean status = NameFormatter.isNetworkAvailable(context);
                if (status) {
                    // A missing flag defaults to "finished", so the first alarm is allowed to
                    // flush.
                    String event_send_service_running_status = CommsGuard.getString(context, "send_event_service_running_status", "finished");
                    // The comparison ignores case, and any value other than "running" permits a
                    // new flush.
                    if (!("running".equalsIgnoreCase(event_send_service_running_status))) {
                        SecLibLog.info("AlarmReceiver.", "SMAPI Invokes the alarm flush");
                        EventsIntentService.enqueueWork(context, new Intent(context, EventsIntentService.class)
                                        .putExtra("action", "normal_events"));
                    } else {
                        SecLibLog.info("AlarmReceiver.", "SMAPI events CANNOT be flushed currently as it is already in progress.");
                    }
                } else {
                    // Mark the send service as finished while the device is offline.
                    CommsGuard.putString(context, "send_event_service_running_status", "finished");
                    // Resetting the flag here lets the first alarm after reconnecting flush again.
                    SecLibLog.error("AlarmReceiver.", "Device is offline. Events cannot be flushed.");
                }
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
            SecLibLog.error("AlarmReceiver.", "Exception in alarm manager:"+e.toString());
        }
    }
}
