/*
 * Runs one automated voice-call task through broadcasts it sends to itself. abort checks
 * permission and battery, registers CallReceiver, and schedules a start intent and a stop intent
 * durationMs apart. The start dials the MO number only if the phone is idle and in service. A
 * ringing broadcast answers an incoming call from a listed MT number, and the stop ends the call,
 * unregisters the receiver and reports the task. Dialing and ending happen only on SDK 26 or
 * lower, and call steps go to the task's NumbersLogEntry and the AutoTestLogger.
 */
package com.tm.autotest;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.CounterSink;
import com.tm.autotest.log.AutoTestLogger;
import com.tm.autotest.log.NumbersLogEntry;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ServiceStateHolder;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.observer.ImsListener;
import com.tm.qos.ServiceStateSnapshot;
import com.tm.util.ErrorLogger;

public class CallGenerator implements TaskExecutor, ImsListener {

    private static final String   RP_TAG         = "RO.CallGenerator";
    private static final String   ACTION_PHONE_STATE               = "android.intent.action.PHONE_STATE";
    private static final String   CALLGENERATOR_ACTION_RINGING     = "com.tm.qos.Callgenerator.ringing";
    private static final String   CALLGENERATOR_ACTION_START_FORCE = "com.tm.qos.Callgenerator.start.force";
    private static final String   CALLGENERATOR_ACTION_START       = "com.tm.qos.Callgenerator.start";
    private static final String   CALLGENERATOR_ACTION_STOP        = "com.tm.qos.Callgenerator.stop";
    private static final String   PHONE_INTENT_EXTRA_NUMBER        = "incoming_number";
    private static final String   PHONE_INTENT_EXTRA_STATE         = "state";
    private static final int      REQUEST_CODE   = 1;
    /**
     * Shared by all instances, this holds the ticket of the most recent call started by any
     * CallGenerator. It is also persisted through CallTicket.save.
     */
    private static CallTicket lastTicket;
    /**
     * Registered in abort and unregistered in finishCall or abortCall. Both unregister paths catch
     * the exception thrown when it is not registered.
     */
    private final CallReceiver    receiver       = new CallReceiver();
    private final Context context;
    private CallConfig config;
    private AutoTask              task;
    private AutoTestListener      listener;
    private AutoTestLogger                 logger;
    /**
     * The call length in milliseconds, derived once in the constructor from the configured
     * seconds.
     */
    private long                  durationMs;
    private IntentFilter          intentFilter;
    private String[]       numbers;
    private String                msisdn;
    private PendingIntent         startIntent;
    private PendingIntent         stopIntent;
    private ServiceStateHolder    stateMonitor;
    /**
     * Holds the last state from onRegistrationChanged, which handleStartIntent falls back to when
     * the platform call state is 0. It starts at STATE_IN_SERVICE, which has the same value 0 as
     * CALL_STATE_IDLE.
     */
    private int callState = android.telephony.ServiceState.STATE_IN_SERVICE;

    CallGenerator(@NonNull final AutoTestListener listener, @NonNull final AutoTask task, @NonNull AutoTestLogger logger, @NonNull
    final ServiceStateHolder            monitor) {
        context = MonitorManager.getContext();
        this.task = task;
        this.listener = listener;
        this.logger = logger;
        stateMonitor = monitor;

        // Duration and numbers are copied into fields here. Mute and the battery limit are read
        // from config each time they are used.
        config = task.getCallTask();
        // Picks the duration for the configured type and converts seconds to milliseconds, so 30
        // becomes 30000.
        durationMs = (config.getType() == CallConfig.CallType.MO_CALL ? config.getMoDuration() : config.getMtDuration()) * 1000L;
        numbers = config.getMtNumbers();
        msisdn = config.getMoNumber();

        if (task.logger instanceof NumbersLogEntry) {
            final NumbersLogEntry numbersLogEntry = ((NumbersLogEntry) task.logger);
            // The log entry records one number for an outgoing call and the whole MT list for an
            // incoming one.
            final String[]        _numbers        = config.getType() == CallConfig.CallType.MO_CALL ? new String[]{msisdn} : numbers;
            numbersLogEntry.setNumbers(_numbers);
        }

        intentFilter = new IntentFilter(ACTION_PHONE_STATE);
        intentFilter.addAction(CALLGENERATOR_ACTION_RINGING);
        intentFilter.addAction(CALLGENERATOR_ACTION_START_FORCE);
        intentFilter.addAction(CALLGENERATOR_ACTION_START);
        intentFilter.addAction(CALLGENERATOR_ACTION_STOP);

        Intent intent = new Intent(CALLGENERATOR_ACTION_START);
        intent.setPackage(context.getPackageName());
        // task.logger must be non-null here, because putTicketExtras reads its start timestamp.
        putTicketExtras(intent);
        // Start and stop share REQUEST_CODE but differ in action, so they are separate
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing start intent with
        // this task's id and timestamp.
        startIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        intent = new Intent(CALLGENERATOR_ACTION_STOP);
        intent.setPackage(context.getPackageName());
        // The stop intent carries no ticket extras.
        stopIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //register listener
        MonitorManager.getInstance().getObserverManager().addImsListener(this);

        ErrorLogger.debug(RP_TAG, "CallGenerator(Context _ctx) called ");
    }

    public static CallTicket getLastTicket() {
        return lastTicket;
    }

    /**
     * Sets the same volume value on each listed id through the counter sink: 5, or 0 when the
     * config is muted.
     */
    private void configureCallFilters() {
        CounterSink dataProviderAlt = DeviceRuntime.getCounterSink();
        int[]  conditions      = new int[]{4, 8, 3, 5, 2, 1, 0};
        int    alertLevel      = 5;
        if (config != null && config.isMuted()) {
            alertLevel = 0;
        }

        for (int cond : conditions) {
            dataProviderAlt.setStreamVolume(cond, alertLevel, 0);
        }
    }

    /**
     * Checks the run conditions, then registers the receiver and schedules the start and stop of the call.
     */
    @Override
    public void abort() {
        // A failed check stores its result in task.phase and reports progress without registering
        // the receiver or scheduling anything.
        CheckResult cc = checkConditions();

        if (cc != CheckResult.PASSED) {
            if (task != null) {
                task.state = TaskStatus.RUN_CONDITION_FAILED;
                task.phase = cc;

                if (listener != null) {
                    listener.onTaskProgress(task);
                }
            }
        } else {
            try {
                // From API 33 the flag form registers the receiver as not exported. Together with
                // setPackage on both intents, this keeps the broadcasts inside this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, intentFilter);
                }
            } catch (final IllegalArgumentException ignored) {
                // Silently ignored.
            }

            if (startIntent != null) {
                try {
                    configureCallFilters();
                    // The start fires after 1 and the stop after durationMs + 1, so the stop lands
                    // durationMs after the start; for a 30 s call that is 30001 against 1. The
                    // task is reported finished once both are scheduled, before any call happens.
                    SystemInfo.scheduleIntent(startIntent, 1L);
                    SystemInfo.scheduleIntent(stopIntent, durationMs + 1L);

                    if (listener != null) {
                        listener.onTaskFinished(task);
                    }
                } catch (final Exception e) {
                    MonitorManager.reportException(e);
                    task.state = TaskStatus.INNER_EXCEPTION;

                    if (listener != null) {
                        listener.onTaskProgress(task);
                    }
                }
            }
        }
    }

    /**
     * A null intent gives a MANUAL ticket with zero ids. Any intent gives an AUTOMATIC ticket,
     * taking the task id and start timestamp from the extras putTicketExtras wrote, or 0 for an
     * absent extra.
     */
    private CallTicket buildTicket(Intent intent) {
        final CallTicket ticket = new CallTicket(); //manual

        //if this is auto then populate the fields
        if (intent != null) {
            ticket.type = CallTicket.TicketType.AUTOMATIC;
            ticket.taskId = intent.hasExtra("CALL_INTENT_EXTRA_TASK_ID") ? intent.getLongExtra("CALL_INTENT_EXTRA_TASK_ID", 0) : 0;
            ticket.taskInitTs = intent.hasExtra("CALL_INTENT_EXTRA_TASK_START_TS") ? intent.getLongExtra("CALL_INTENT_EXTRA_TASK_START_TS", 0) : 0;
        }

        return ticket;
    }

    /**
     * Reached only from the stop broadcast. The task is reported as SUCCESS through onTaskAborted,
     * and dispose removes the IMS listener so this instance stops receiving registration changes.
     */
    private void finishCall() {
        try {
            context.unregisterReceiver(receiver);
        } catch (final IllegalArgumentException ignored) {
            // Silently ignored, receiver may never have been registered.
        }

        task.state = TaskStatus.SUCCESS;

        if (listener != null) {
            listener.onTaskAborted(task);
        }

        dispose();
    }

    /**
     * Unlike finishCall, this does not call dispose, so onRegistrationChanged keeps updating
     * callState. The task is marked only when both task and listener are set.
     */
    private void abortCall() {
        try {
            context.unregisterReceiver(receiver);
        } catch (final IllegalArgumentException ignored) {
            // Silently ignored, receiver may never have been registered.
        }

        if (task != null && listener != null) {
            task.state = TaskStatus.RUN_CONDITION_FAILED;
            listener.onTaskProgress(task);
        }
    }

    /**
     * Answers incoming phone call
     *
     * @param _intent Android Intent
     */
    private void acceptIncomingCall(final Intent _intent) {
        // Matching is exact string equality against every configured MT number, so the incoming
        // number must be formatted the same way. A duplicate entry in the list answers and
        // schedules the stop twice.
        final String strNumber = _intent.getStringExtra(PHONE_INTENT_EXTRA_NUMBER);

        if (strNumber == null) {
            Log.d(RP_TAG, "processIncomingCall: Intent extra 'number' missing");
        } else {
            for (final String number : numbers) {
                if (strNumber.equals(number)) {
                    // The call is answered by an ordered media-button broadcast carrying a
                    // headset-hook key release.
                    final Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    context.sendOrderedBroadcast(buttonDown, null);

                    // The stop is timed durationMs from the moment of answering. When it fires,
                    // the STOP action ends the call and finishes the task.
                    DeviceRuntime.getAlarmScheduler().scheduleAlarmWithType(0, SystemInfo.getNowMillis() + durationMs, stopIntent);
                    ErrorLogger.debug(RP_TAG, "Accepted incoming call");
                }
            }
        }
    }

    /**
     * Start dialing an outgoing call
     *
     * @param number - the number to dial
     * @param intent
     */
    private void startCall(final String number, Intent intent) {
        // Dialing happens only on SDK 26 or lower. Above that, the task is marked
        // RUN_CONDITION_FAILED through abortCall.
        if (DeviceRuntime.getSdkVersion() <= 26) {

            // The ticket is stored before logging, so the CallEvent and later getLastTicket or
            // CallTicket.load callers see this call.
            lastTicket = buildTicket(intent);
            CallTicket.save(lastTicket);

            if (task != null) {
                if (task.logger != null && task.logger instanceof NumbersLogEntry) {
                    NumbersLogEntry typeLogger = (NumbersLogEntry) task.logger;
                    typeLogger.setCstartTs(SystemInfo.getNowMillis());
                    typeLogger.setCss(DeviceRuntime.getSignalProvider().getCallState());
                }
            }

            if (logger != null) {
                logger.logDebug(new CallEvent(CallEvent.EventType.APC_INVOKE_CALL_START, SystemInfo.getNowMillis(), lastTicket));
            }

            if (listener != null) {
                if (task != null) {
                    listener.onTaskStarted(task);
                }
            }


            // The number to dial is handed to the signal provider's setOperator.
            DeviceRuntime.getSignalProvider().setOperator(number);

            ErrorLogger.debug(RP_TAG, "Started outgoing call, end in: " + (durationMs / 1000L) + " sec");
        } else {
            abortCall();
            ErrorLogger.debug(RP_TAG, "Not able to start the call due to required SDK version");
        }
    }

    /**
     * IMS call failures and IMS state changes are not used.
     */
    @Override
    public void onCallFailed(final @NonNull ImsReasonInfo failCause, final int extra) {
    }

    @Override
    public void onStateChanged(final int oldState, final int newState, final int bars) {
    }

    @Override
    public void onRegistrationChanged(final int state, final String newCellId, final int trackingAreaCode) {
        // Only the registration state is kept. handleStartIntent uses it when the platform call
        // state is not above 0.
        callState = state;
    }

    /**
     * Checks the run conditions: call permission and battery level.
     *
     * @return the check result
     */
    private CheckResult checkConditions() {
        // Check if required permissions are granted
        if (!SystemInfo.hasPermission(android.Manifest.permission.CALL_PHONE)) {
            // Without CALL_PHONE the battery is not checked at all.
            return CheckResult.FAILED_PERMISSION_REQUIRED;
        } else {
            int minbat = -1;

            if (config != null) {
                minbat = config.getBatteryLimit();
            }

            // -1, which is also the value when config is null, skips the battery check.
            if (minbat == -1) {
                return CheckResult.PASSED;
            }

            final BatteryStatus batteryStatus = MonitorManager.getInstance().getBatteryState();
            final int           status        = batteryStatus.getPlugged();
            final int           level         = batteryStatus.getLevel() * 1;

            // Below the limit the check still passes while the device is on AC, USB or wireless
            // power. With limit 20 and level 15 it fails on battery but passes on USB, and a level
            // equal to the limit passes.
            if (level < minbat) {
                if (status == BatteryManager.BATTERY_PLUGGED_AC ||
                        status == BatteryManager.BATTERY_PLUGGED_USB ||
                        status == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    return CheckResult.PASSED;
                } else {
                    return CheckResult.FAILED_REASON_BATTERY_LEVEL;
                }
            } else {
                return CheckResult.PASSED;
            }
        }
    }

    /**
     * Handles incoming calls
     *
     * @param _intent Android Intent
     */
    private void handlePhoneState(final Intent _intent) {
        final String state = _intent.getStringExtra(PHONE_INTENT_EXTRA_STATE);

        // Only the RINGING state leads anywhere; idle and offhook broadcasts are ignored.
        if (state != null && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            acceptIncomingCall(_intent);
        }
    }

    private void handleStartIntent(Intent intent) {
        ServiceStateSnapshot          snap = stateMonitor.getDefaultServiceState();
        // A missing snapshot gives -1, which never equals STATE_IN_SERVICE, so the start is then
        // aborted.
        int                   state2snap = snap != null ? snap.getState() : -1;
        int             state2imc  = callState;
        int                   state2api  = DeviceRuntime.getSignalProvider().getCallState();
        // The platform call state wins when it is above 0; otherwise the IMS registration value is
        // used. With an API value of 0 and the field still at its initial 0, the phone counts as
        // idle.
        int                   callState  = state2api > 0 ? state2api : state2imc;

        // A call already in progress is ended and the task aborted instead of dialing.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            endCall();
            abortCall();
        } else {
            if (state2snap == android.telephony.ServiceState.STATE_IN_SERVICE) {
                startCall(msisdn, intent);
            } else {
                abortCall();
            }
        }
    }

    private void endCall() {
        // Records the end timestamp and call state, notifies onTaskStarted again and requests a
        // cell update. Above SDK 26 it calls abortCall instead. In the STOP path, finishCall's
        // unregister then falls into its catch, and the state is overwritten with SUCCESS.
        if (DeviceRuntime.getSdkVersion() <= 26) {
            if (task != null) {
                if (task.logger != null && task.logger instanceof NumbersLogEntry) {
                    NumbersLogEntry typeLogger = (NumbersLogEntry) task.logger;
                    typeLogger.setCendTs(SystemInfo.getNowMillis());
                    typeLogger.setCse(DeviceRuntime.getSignalProvider().getCallState());
                }
            }

            if (listener != null) {
                if (task != null) {
                    listener.onTaskStarted(task);
                }
            }

            if (logger != null) {
                logger.logDebug(new CallEvent(CallEvent.EventType.APC_INVOKE_CALL_END, SystemInfo.getNowMillis(), lastTicket));
            }

            DeviceRuntime.getSignalProvider().requestCellUpdate();

        } else {
            abortCall();
            ErrorLogger.debug(RP_TAG, "Not able to end the call due to required SDK version");
        }
    }

    /**
     * These extras are what buildTicket reads back when the start broadcast arrives.
     */
    private void putTicketExtras(Intent intent) {
        intent.putExtra("CALL_INTENT_EXTRA_TASK_ID", task.id);
        intent.putExtra("CALL_INTENT_EXTRA_TASK_START_TS", task.logger.getStartTs());
    }

    /**
     * Ends the current call.
     */
    @Override
    public void start() {
        // Ends the call at once without unregistering the receiver or finishing the task. A
        // still-pending stop intent does that when it fires.
        endCall();
    }

    @Override
    public void dispose() {
        // Only the IMS listener is removed here; the receiver is unregistered in finishCall or
        // abortCall.
        MonitorManager.getInstance().getObserverManager().removeImsListener(this);
    }

    final class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action becomes "", which matches no case. Exceptions from any handler are
                // reported instead of leaving onReceive.
                final String action = intent.getAction() != null ? intent.getAction() : "";
                switch (action) {
                    case ACTION_PHONE_STATE: {
                        handlePhoneState(intent);
                        break;
                    }
                    case CALLGENERATOR_ACTION_START_FORCE: {
                        startCall(msisdn, intent);
                        break;
                    }
                    case CALLGENERATOR_ACTION_START: {
                        handleStartIntent(intent);
                        break;
                    }
                    case CALLGENERATOR_ACTION_STOP: {
                        // endCall runs first, so the end is logged before the task is reported and
                        // the IMS listener removed.
                        endCall();
                        finishCall();
                        ErrorLogger.debug(RP_TAG, "Ended call");
                        break;
                    }
                    case CALLGENERATOR_ACTION_RINGING: {
                        // Answers the same way as a ringing PHONE_STATE broadcast, but without
                        // checking a state extra.
                        acceptIncomingCall(intent);
                    }
                }
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
    }

}
