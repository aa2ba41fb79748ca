/*
 * Builds a measurement record for each call from telephony callbacks. A call's trace collects cell
 * identities, handovers, signal quality, mobile byte counters and IMS events, then is matched
 * against callHistory entries and handed out as a finished record. Call-state changes open the
 * phase records through startCall, which also starts a cell polling loop that backs off from 100
 * ms to 3 s. Signal, cell and network-type callbacks feed both the live call and any closed calls
 * still in their post-call window. Each of those callbacks, plus two delayed jobs queued at idle,
 * drives updateCalls. Finalized traces collect in a list that drainFinishedCalls empties, while
 * the previous call's number hash, end time and duration carry over for redial reporting.
 */
package com.tm.monitoring.calls;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsReasonInfo;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.autotest.AutoTestManager;
import com.tm.autotest.CallEvent;
import com.tm.autotest.CallGenerator;
import com.tm.autotest.CallTicket;
import com.tm.cell.CellSnapshot2;
import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ServiceStateHolder;
import com.tm.monitoring.ReportSource;
import com.tm.monitoring.SignalSnapshotBuilder;
import com.tm.monitoring.EventMessage;
import com.tm.monitoring.calls.ril.CallEventSummary;
import com.tm.monitoring.calls.ril.CallLogCollector;
import com.tm.observer.ImsListener;
import com.tm.observer.NetworkTypeListener;
import com.tm.observer.ObserverHub;
import com.tm.observer.QosListener2;
import com.tm.observer.RadioListener;
import com.tm.observer.ValueListener;
import com.tm.permission.PermissionFlags;
import com.tm.prefs.local.AppPrefs;
import com.tm.qos.ServiceStateSnapshot;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.util.Codec;
import com.tm.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Follows one call at a time through its pre-call, in-call and post-call phases, driven by the
 * call-state values passed to onRegistrationChanged. Closed calls wait in callMap, keyed by the
 * SystemInfo.getElapsedRealtime() reading taken when they went idle. updateCalls finalizes them once
 * that reading has moved 1000 past the key and drops them at 60000. Callbacks whose identifier
 * differs from currentCall.getNetworkType() are ignored.
 */
public class CallMonitor implements ReportSource, ImsListener, ValueListener, RadioListener, NetworkTypeListener, QosListener2, ServiceStateHolder {

    /**
     * Phase of a trace. The constructor discards its int argument, so phases are told apart only
     * by identity and ordinal.
     */
    enum CallPhase {
        UNKNOWN(-1),
        PRECALL(0),
        INCALL(1),
        POSTCALL(2),
        CLOSED(3);

        CallPhase(int value) {}
    }

    /**
     * Held by updateCalls and drainFinishedCalls while they walk callMap or empty finishedCalls.
     */
    private final Object callsLock = new Object();
    /**
     * Held in onSignal while currentSignal is replaced and recorded into the in-call quality.
     */
    private final Object signalLock = new Object();
    /**
     * Held in onCell while the handover entry is built from the current reference time.
     */
    private final Object cellLock = new Object();
    private final MonitorManager phoneMonitor;
    private final com.tm.wifi.WifiMonitor wifiInfo;
    /**
     * Ordinals 0, 1 and 2 must stay in this order, because onRegistrationChanged compares them
     * with raw regState values and sendCallStateEvent indexes values() with the state.
     */
    enum CallState {
        CALL_STATE_IDLE,
        CALL_STATE_RINGING,
        CALL_STATE_OFFHOOK
    }

    /**
     * Last service state from onQosChanged, initially the provider's state or 0. It is stamped
     * into each phase record and, by closeCall, written as the end status.
     */
    private int networkType;
    private final CallLogCollector callLogger;
    private final CallLogTrace callHistory;
    /**
     * Trace of the call in progress. It is replaced by a fresh trace once the call goes idle and
     * has been moved into callMap.
     */
    private CallTrace currentCall = new CallTrace();
    /**
     * Being a TreeMap, it iterates closed calls in the order they went idle.
     */
    private TreeMap<Long, CallTrace> callMap = new TreeMap<>();
    /**
     * Traces waiting for drainFinishedCalls, filled by updateCalls and by saveCall.
     */
    private List<CallTrace> finishedCalls = new ArrayList<>();
    /**
     * Previous call state as a raw int from 0 to 2; onRegistrationChanged compares it with the new
     * state to pick a transition.
     */
    private int callState;
    /**
     * Pending cell-poll task. scheduleCheck cancels it before scheduling the next one, so a new
     * poll replaces the pending one.
     */
    private com.tm.scheduling.ScheduledTask scheduledTask;
    /**
     * Latest signal for the monitored identifier, copied into handovers and phase snapshots; it
     * stays null until the first onSignal.
     */
    private com.tm.signal.rosignal.SignalInfo currentSignal = null;
    /**
     * This field and the two below hold the previous call's number hash, end time and duration for
     * redial detection in finalizeCall. They are seeded from AppPrefs in the constructor.
     */
    private String lastPhoneNumber = null;
    private long lastCallTime = -1;
    private int lastCallDuration = 0;

    private final TmMonitor eventListener;

    /**
     * Created only on Android R or later by initRil, and every use checks it for null.
     */
    @Nullable
    private ImsEventMonitor rilCallback;

    /**
     * Seeds redial state from AppPrefs and registers for signal, IMS, network-type and QoS
     * callbacks. It queues finishAndFlush on the event scheduler rather than running it inline.
     */
    public CallMonitor(MonitorManager phoneMonitor, TelephonyInfoProvider telProvider, @NonNull TmMonitor eventListener, com.tm.wifi.WifiMonitor wifiInfo) {
        this.phoneMonitor = phoneMonitor;
        // Starting at idle means the first ringing or off-hook state opens a new call.
        this.callState = CallState.CALL_STATE_IDLE.ordinal();
        this.networkType = telProvider.getServiceState().getStateOrDefault(0);
        this.eventListener = eventListener;
        this.wifiInfo = wifiInfo;

        lastCallTime = AppPrefs.getLastNrHashTimestamp();
        lastPhoneNumber = AppPrefs.getLastNrHash();
        lastCallDuration = AppPrefs.getDurationLastCall();

        final ObserverHub observerManager = phoneMonitor.getObserverManager();

        // The counter listener is not added here; startCall adds it for the pre-call and in-call
        // phases and removes it at post-call.
        observerManager.addSignalListener(this);
        observerManager.addImsListener(this);
        observerManager.addNetworkTypeListener(this);
        observerManager.addQosListener(this);

        callLogger = new CallLogCollector();
        callHistory = new CallLogTrace();

        initRil();

        com.tm.scheduling.Schedulers.getEventScheduler2().execute(() -> finishAndFlush());

        phoneMonitor.addHeader(this);
    }

    /**
     * Returns an empty message when no IMS callback exists, otherwise one filled in by the
     * callback's handleMessage.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private com.tm.message.Message2 createRilMessage() {
        final com.tm.message.Message2 result = new com.tm.message.Message2();
        if (rilCallback != null) {
            rilCallback.handleMessage(result);
        }
        return result;
    }

    /**
     * Reloads callHistory and, only when it holds more than one entry, wraps the newest entry plus
     * the whole history into a new trace queued in finishedCalls. With zero or one entry nothing
     * is queued and no update is requested.
     */
    private void saveCall() {
        callHistory.loadCallLog(true);
        TreeMap<Long, CallEntry> sessionInfo = callHistory.getEntries();

        if (sessionInfo != null && sessionInfo.size() > 1) {
            final CallEntry call = sessionInfo.lastEntry().getValue();

            CallTrace callObject = new CallTrace();

            callObject.setCallHistory(sessionInfo);
            callObject.setSessionInfo(call);

            if (finishedCalls != null) {
                finishedCalls.add(callObject);
            }

            eventListener.requestCallUpdate();

        }

    }

    @TargetApi(Build.VERSION_CODES.R)
    private void initRil() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            rilCallback = new ImsEventMonitor();
        }
    }

    /**
     * Runs once from the constructor on the event scheduler: it queues the newest call-log entry,
     * then refreshes callLogger.
     */
    private void finishAndFlush() {
        saveCall();
        callLogger.refresh();
    }

    /**
     * Unregisters the IMS callback but keeps its collected events; onRegistrationChanged calls it
     * on every state change.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void stopRil() {
        if (rilCallback != null) {
            rilCallback.unregister();
        }
    }

    /**
     * Does nothing before the first scheduleCheck.
     */
    private void cancelTask() {

        if (scheduledTask != null) {
            scheduledTask.cancel();
        }

    }

    /**
     * Unregisters and also clears the collected events; it is called only after createRilMessage
     * has handed them to the closing trace's IMS message.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void releaseRil() {
        if (rilCallback != null) {
            rilCallback.unregister();
            rilCallback.clearEvents();
        }
    }

    /**
     * Stamps each closed call still in POSTCALL with the current time, converted by that trace's
     * own toReferenceTime. Callers use it on idle to ringing, idle to off-hook and off-hook to
     * ringing, so it marks new call activity inside an earlier call's post-call window.
     */
    private void notifyPostCallDurations() {
        for (Long key1 : callMap.keySet()) {
            CallTrace callEntry = callMap.get(key1);

            if (callEntry != null && callEntry.getCallState() == CallPhase.POSTCALL) {

                final long time = callEntry.toReferenceTime(SystemInfo.getElapsedRealtime());

                if (callEntry.getPostCallState() != null) {
                    callEntry.getPostCallState().addTimestamp(time);
                }

            }

        }
    }

    /**
     * Timer has expired, log current signal and network data periodically
     *
     * @param delay the data collection interval (in milliseconds)
     */
    private void onPollTimer(long delay) {

        pollCells(delay);

    }

    /**
     * Written only with the calls permission: the callLogger section comes first, then the trace's
     * report, under the tag from getTag.
     */
    private void logCall(long time, CallTrace callEntryLog) {
        if (MonitorManager.getPermissionProvider().isCalls()) {
            StringBuilder sb = new StringBuilder();

            callLogger.appendAndUpdateThreshold(sb, time);

            callEntryLog.appendReport(sb);

            phoneMonitor.appendMetadataTag(getTag(), sb.toString());
        }
    }

    /**
     * Store cell information
     *
     * @param cell cell information
     */
    private void updateCellInfo(com.tm.cell.rocellidentity.CellIdentity2 cell) {
        // add cell info to current call
        if (currentCall != null) {
            currentCall.addCellIdentity(cell);
        }
        // add cell info to closed calls
        if (callMap != null) {
            for (CallTrace callInfo : callMap.values()) {
                callInfo.addCellIdentity(cell);
            }
        }
    }

    /**
     * Opens one phase record on currentCall with a handover snapshot for simId, the mobile RX/TX
     * byte counters, networkType and the Wi-Fi state. It then sets the phase and restarts cell
     * polling at 100 ms. Any other phase value only sets the phase and restarts polling.
     */
    private void startCall(CallPhase phase, String msisdn, int simId) {
        CallHandover init = createCallSnapshot(simId);

        final long rx = TrafficStats.getMobileRxBytes();
        final long tx = TrafficStats.getMobileTxBytes();
        final int wifiState = wifiInfo.getWifiState();

        switch (phase) {
            case PRECALL:
                IncomingCall preCallState = new IncomingCall(rx, tx, init, networkType, wifiState, simId, msisdn);

                currentCall.setPreCallState(preCallState);
                // Every phase record gets a PRE environment message here; the POST message is
                // added later by closeCall.
                currentCall.getPreCallState().setExtra(SignalSnapshotBuilder.buildMessage(SignalSnapshotBuilder.EnvironmentPhase.PRE, SystemInfo.getNowMillis(), currentSignal, MonitorManager.getLastLocation()));

                // PRECALL and INCALL add this object as counter listener, and POSTCALL removes it,
                // as does onValueChanged for an in-call trace.
                phoneMonitor.getObserverManager().addCounterListener(this);
                break;

            case INCALL:
                CallWithQos inCallState = new CallWithQos(rx, tx, init, networkType, wifiState, simId);

                currentCall.setInCallState(inCallState);
                currentCall.getInCallState().setExtra(SignalSnapshotBuilder.buildMessage(SignalSnapshotBuilder.EnvironmentPhase.PRE, SystemInfo.getNowMillis(), currentSignal, MonitorManager.getLastLocation()));
                // Seeds the in-call signal quality with the latest signal; onSignal records the
                // later ones.
                currentCall.getInCallState().getServiceQuality().record(currentSignal);

                phoneMonitor.getObserverManager().addCounterListener(this);
                break;

            case POSTCALL:
                SimpleCall postCallState = new SimpleCall(rx, tx, init, networkType, wifiState, simId);

                currentCall.setPostCallState(postCallState);
                currentCall.getPostCallState().setExtra(SignalSnapshotBuilder.buildMessage(SignalSnapshotBuilder.EnvironmentPhase.PRE, SystemInfo.getNowMillis(), currentSignal, MonitorManager.getLastLocation()));

                phoneMonitor.getObserverManager().removeCounterListener(this);
                break;

            default:
                break;
        }


        currentCall.setCallState(phase);

        // Only the two opening phases refresh the subscription.
        if (phase == CallPhase.PRECALL || phase == CallPhase.INCALL) {
            phoneMonitor.refreshSubscription();
        }

        // start polling cellular info
        scheduleCheck(100);

    }

    /**
     * Needs a post-call record, which onRegistrationChanged creates before a trace enters callMap.
     * It stamps end time, end byte counters, networkType as end status and a POST environment
     * message. Marking the trace CLOSED stops later POSTCALL updates from onCell,
     * onNetworkTypeChanged and notifyPostCallDurations.
     */
    private void closeCall(CallTrace call) {
        final long time = call.toReferenceTime(SystemInfo.getElapsedRealtime());
        call.getPostCallState().setEndTime(time);
        call.getPostCallState().setRbEnd(TrafficStats.getMobileRxBytes());
        call.getPostCallState().setTbEnd(TrafficStats.getMobileTxBytes());
        call.getPostCallState().setEndStatus(networkType);

        // make sure that the latest postcall state has been stored
        call.getPostCallState().setDetail(SignalSnapshotBuilder.buildMessage(SignalSnapshotBuilder.EnvironmentPhase.POST, SystemInfo.getNowMillis(), currentSignal, MonitorManager.getLastLocation()));

        call.setCallState(CallPhase.CLOSED);

    }

    /**
     * Attaches call-log and RIL data to a closed trace and advances the redial state. timeStart
     * and timeEnd select the call-log entry, while callNowTimestamp is the idle key in the trace's
     * reference time and bounds the RIL events.
     */
    private void finalizeCall(CallTrace callTrace, long timeStart, long callNowTimestamp, long timeEnd) {
        callHistory.loadCallLog(true);

        // findEntry may return null; the trace then gets a null session info but still the full
        // history.
        CallEntry types = callHistory.findEntry(timeStart, timeEnd);

        if (types != null) {
            types.setSecondTimestamp(callNowTimestamp);
        }

        callTrace.setSessionInfo(types);
        callTrace.setCallHistory(callHistory.getEntries());

        String callogDump = callLogger.collectData();
        if (callogDump != null) {
            // The dump is stored Base64 encoded without line breaks, from bytes in the platform
            // default charset.
            String encodedStringLog = Base64.encodeToString(callogDump.getBytes(), Base64.NO_WRAP);
            callTrace.setDebugRlDump(encodedStringLog);
        }

        // Separate the ril events for this call, then update the redial state.
        CallEventSummary eventsForCall = callLogger.getEventsBetween(timeStart, callNowTimestamp);
        callTrace.setRilInfo(eventsForCall);

        // Order matters here. updateRedial must read the previous call's number and time before
        // they are overwritten. sendRedialEvent must get the previous duration before
        // lastCallDuration takes this call's session flag. Only the duration is written back to
        // AppPrefs.
        callTrace.updateRedial(lastPhoneNumber, lastCallTime);
        lastPhoneNumber = callTrace.getMsisdn();
        lastCallTime = callTrace.getEndTime();
        sendRedialEvent(lastCallDuration, callTrace.getRedialSeconds());
        lastCallDuration = callTrace.getSessionFlag();
        AppPrefs.setDurationLastCall(lastCallDuration);

        sendRilEvents(eventsForCall);

    }

    /**
     * Forwards up to two RIL timestamps to the auto tester, each only when present and tagged with
     * CallGenerator's last ticket. Nothing is sent without a summary, a core or an auto tester.
     */
    private void sendRilEvents(CallEventSummary callEventSummary) {

        if (callEventSummary == null)
            return;

        TmMonitor core = MonitorManager.getCore();

        if (core == null || core.getAutoTester() == null)
            return;

        Long alerted = callEventSummary.getSecondEarliest();
        Long connected = callEventSummary.getFirstEarliest();

        AutoTestManager autoTestManager = core.getAutoTester();
        CallTicket ticket = CallGenerator.getLastTicket();

        if (alerted != null)
            autoTestManager.forwardEvent(new CallEvent(CallEvent.EventType.CALL_RIL_CONNECT, alerted, ticket));

        if (connected != null)
            autoTestManager.forwardEvent(new CallEvent(CallEvent.EventType.CALL_RIL_ALERT, connected, ticket));

    }

    /**
     * Null entries are skipped; every other cell goes through updateCellInfo.
     */
    private void updateCellInfoList(List<CellInfo> lac) {
        for (CellInfo celLac : lac) {
            if (celLac != null) {
                updateCellInfo(com.tm.cell.rocellidentity.CellIdentity2.fromCellInfo(celLac));
            }
        }
    }

    /**
     * Picks the provider whose getDataState equals simId: first the data provider, then the voice
     * provider, with the default signal provider as fallback. Example: simId 1, data provider
     * reporting 0 and voice provider reporting 1 uses the voice provider's cell info. The
     * timestamp comes from currentCall, so this must run after currentCall is set.
     */
    private CallHandover createCallSnapshot(int simId) {
        CallHandover init;
        final long now = currentCall.toReferenceTime(SystemInfo.getElapsedRealtime());
        final boolean isDataAllowed = NetworkHelper.isRoamingNow();

        TelephonyInfoProvider provider = DeviceRuntime.getSignalProviderForData();
        int dataSimId = provider.getDataState();

        if (dataSimId == simId) {

            init = new CallHandover(now, isDataAllowed, MonitorManager.getCellInfo(provider), currentSignal);

        } else {
            provider = DeviceRuntime.getSignalProviderForVoice();
            dataSimId = provider.getDataState();

            if (dataSimId == simId) {

                init = new CallHandover(now, isDataAllowed, MonitorManager.getCellInfo(provider), currentSignal);

            } else {

                init = new CallHandover(now, isDataAllowed, MonitorManager.getCellInfo(DeviceRuntime.getSignalProvider()), currentSignal);

            }

        }

        return init;

    }

    /**
     * A timespan of -1 means updateRedial found no redial, and nothing is posted. Otherwise the
     * bundle carries the previous call's duration and the getRedialSeconds value as CALL_DUR and
     * CALL_TIMESPAN.
     */
    private void sendRedialEvent(int lastCallDuration, int lastCallTimestamp) {

        ErrorLogger.debug("TAG_ON_REDIALING", "Call duration previous call: " + lastCallDuration + " Timespan to previous call: " + lastCallTimestamp);

        if (lastCallTimestamp == -1) {
            ErrorLogger.debug("TAG_ON_REDIALING", "There was no redialing call. RETURN!");
            return;
        }

        Bundle bundle = new Bundle();

        bundle.putInt("CALL_DUR", lastCallDuration);
        bundle.putInt("CALL_TIMESPAN", lastCallTimestamp);
        final EventMessage event = new EventMessage(EventMessage.EventMessageType.REDIALING_EVENT, bundle);

        this.phoneMonitor.postEvent(event);
    }

    /**
     * Schedule the retrieval of the current cell information.
     *
     * @param delay milliseconds to wait before calling onPollTimer()
     */
    private void scheduleCheck(long delay) {
        // Cancelling first keeps a single poll chain; without it each call would start another
        // loop.
        cancelTask();

        scheduledTask = com.tm.scheduling.Schedulers.getEventScheduler2().scheduleDelayed(delay, TimeUnit.MILLISECONDS, () -> onPollTimer(delay));
    }

    /**
     * Writes the full trace report, with callLogger availability, when the calls permission is
     * granted. It is called when a call goes idle and again when updateCalls drops the call.
     */
    private void logCallSummary(CallTrace callLog) {

        if (MonitorManager.getPermissionProvider().isCalls()) {
            StringBuilder sb = new StringBuilder();

            callLog.appendFullReport(sb, callLogger.getAvailability());

            phoneMonitor.appendMetadataTag(getTag(), sb.toString());
        }

    }

    /**
     * Maps the raw state to CallState by ordinal, so the state must be from 0 to 2; the callers
     * here pass only 0 or 2. It returns silently without a core or auto tester.
     */
    private void sendCallStateEvent(int state) {
        final com.tm.monitoring.calls.CallMonitor.CallState actState = com.tm.monitoring.calls.CallMonitor.CallState.values()[state];

        TmMonitor monitor = MonitorManager.getCore();
        if (monitor == null || monitor.getAutoTester() == null)
            return;

        CallTicket ticket = CallGenerator.getLastTicket();
        monitor.getAutoTester().forwardEvent(new CallEvent(CallEvent.EventType.CALL_STATE_CHANGED, SystemInfo.getNowMillis(), actState.toString(), ticket));

    }

    /**
     * On API 18 and above every cell from getAllCellInfo is added; below that only the cell
     * location. The next delay doubles and is capped at 3000 ms, giving 100, 200, 400, 800, 1600,
     * 3000, 3000 and so on. The loop ends when updateCalls cancels it, and scheduleCheck(100)
     * restarts it.
     */
    @SuppressLint("NewApi")
    private void pollCells(long delay) {

        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            updateCellInfoList(DeviceRuntime.getSignalProvider().getAllCellInfo());

        } else {

            updateCellInfo(com.tm.cell.rocellidentity.CellIdentity2.fromCellSnapshot(DeviceRuntime.getSignalProvider().getCellLocation()));
        }

        // reschedule
        scheduleCheck(Math.min(delay * 2, 3000));

    }

    /**
     * Reads the same raw state through the TelephonyManager constants. Idle starts post-call
     * location tracking, and ringing or off-hook starts in-call tracking, each only when the flags
     * define that mode. Any exception is reported and not rethrown.
     */
    private void sendPermissionEvent(int state) {

        try {
            PermissionFlags flags = MonitorManager.getPermissionProvider();

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:

                    if (flags.hasPostCallMode())
                        phoneMonitor.startLocationTracking(flags.getPostCallMode());

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    if (flags.hasInCallMode())
                        phoneMonitor.startLocationTracking(flags.getInCallMode());

                    break;
            }


        } catch (Exception e) {

            MonitorManager.reportException(e);
        }


    }

    /**
     * Drops every closed call without finalizing or logging it.
     */
    public void clearCalls() {
        if (callMap != null) {
            callMap.clear();
        }
    }

    /**
     * Returns queued traces in insertion order and empties the queue, so a later drain does not
     * return them again. An empty array comes back when nothing is queued.
     */
    public CallTrace[] drainFinishedCalls() {

        synchronized (callsLock) {
            if (finishedCalls != null) {
                CallTrace[] result;

                result = new CallTrace[finishedCalls.size()];
                result = finishedCalls.toArray(result);

                finishedCalls.clear();

                return result;
            }

            return new CallTrace[0];
        }

    }

    /**
     * Applies two age thresholds to each closed call, measured from its key. At 1000 ms the call
     * is finalized, queued and logged; at 60000 ms it is closed, summarized and removed, and the
     * poll loop is cancelled. Example: key 500000 and now 501200 give diff 1200, so the call is
     * finalized; at now 560000 diff is 60000, so it is closed and removed. A call first seen at
     * 60000 or more passes both blocks in one pass, finalize first.
     */
    public void updateCalls() {
        if (callMap == null) {
            return;
        }
        synchronized (callsLock) {
            // Keys are removed after the loop, because removing from a TreeMap while iterating its
            // keySet throws ConcurrentModificationException.
            List<Long> delelteKey = new ArrayList<>();
            final long now = SystemInfo.getElapsedRealtime();
            for (Long key1 : callMap.keySet()) {

                if (key1 == null) {
                    continue;
                }
                long diff = Math.abs(now - key1);
                if (diff >= 1000) {
                    CallTrace call = callMap.get(key1);
                    if (call == null)
                        continue;
                    // A trace counts as not finalized while both session info and RIL info are
                    // null; finalizeCall sets both. Traces with start time -1 skip this step but
                    // still reach the 60000 ms removal.
                    if (call.getSessionInfo() == null && call.getRilInfo() == null) {

                        long timeStart = call.getStartTime();
                        if (timeStart == -1) {
                            continue;
                        }

                        long timeEnd = call.getEndTime();
                        // Converts the moment the call went idle, which is the key, into the
                        // trace's reference time.
                        final long callNowTimestamp = call.toReferenceTime(key1);

                        finalizeCall(call, timeStart, callNowTimestamp, timeEnd);

                        if (finishedCalls != null) {
                            finishedCalls.add(call);
                        }
                        if (eventListener != null) {
                            eventListener.requestCallUpdate();
                        }

                        logCall(callNowTimestamp, call);
                    }
                }
                if (diff >= 60000) {
                    CallTrace call = callMap.get(key1);
                    if (call != null) {
                        closeCall(call);
                        // Cell polling stops whenever any call is dropped.
                        cancelTask();
                        logCallSummary(call);
                        delelteKey.add(key1);
                    }
                }
            }
            for (Long key2 : delelteKey) {
                if (callMap.containsKey(key2)) {
                    callMap.remove(key2);
                }
            }
        }

    }

    /**
     * Only state 2 while the current trace is in call removes the counter listener; every other
     * state is ignored.
     */
    @Override
    public void onValueChanged(int state) {

        if (state == 2)
            if (currentCall != null && currentCall.getCallState() == CallPhase.INCALL) {
                phoneMonitor.getObserverManager().removeCounterListener(this);
            }

    }

    /**
     * Adds the cell to the current and closed traces and restarts polling at 100 ms. It records a
     * handover in the active pre-call or in-call record and in every closed call still in
     * POSTCALL, each with its own reference time, then runs updateCalls. Exceptions are reported,
     * not thrown.
     */
    @Override
    public void onCell(@NonNull CellSnapshot2 cell, int deviceIdentifier) {
        try {
            if (currentCall == null || currentCall.getNetworkType() != deviceIdentifier) {
                return;
            }

            updateCellInfo(com.tm.cell.rocellidentity.CellIdentity2.fromCellSnapshot(cell));

            // jump into polling loop
            scheduleCheck(100);

            final boolean isData = NetworkHelper.isRoamingNow();

            CallHandover entry;

            synchronized (cellLock) {
                final long now = currentCall.toReferenceTime(SystemInfo.getElapsedRealtime());

                entry = new CallHandover(now, isData, cell, currentSignal);

            }

            if (currentCall.getCallState() != CallPhase.UNKNOWN) {
                if (currentCall.getCallState() == CallPhase.PRECALL) {
                    currentCall.getPreCallState().addHandover(entry);
                }
                if (currentCall.getCallState() == CallPhase.INCALL) {
                    currentCall.getInCallState().addHandover(entry);
                }
            }

            for (Long key : callMap.keySet()) {
                CallTrace callEntry = callMap.get(key);
                if (callEntry.getCallState() == CallPhase.POSTCALL) {
                    final long now2 = callEntry.toReferenceTime(SystemInfo.getElapsedRealtime());
                    CallHandover postCallItem = new CallHandover(now2, isData, cell, currentSignal);
                    callEntry.getPostCallState().addHandover(postCallItem);
                }
            }
            updateCalls();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

    }

    /**
     * Stores the IMS disconnect reason with wall-clock millis; below Android R, or without a
     * callback, it is dropped.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.R)
    public void onCallFailed(@NonNull ImsReasonInfo info, int simId) {

        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            if (rilCallback != null)
                rilCallback.addDisconnectCause(SystemInfo.getNowMillis(), info, simId);
        }

    }

    /**
     * Drives the call lifecycle from the previous callState and the new regState, where 0, 1 and 2
     * mean idle, ringing and off-hook by CallState ordinal. Idle or ringing to off-hook opens the
     * in-call record, and idle to ringing opens the pre-call record. Off-hook to ringing
     * timestamps the in-call record, and off-hook or ringing to idle moves the call into callMap.
     * Any other pair, such as a repeated state, skips every branch.
     */
    @Override
    public void onRegistrationChanged(int regState, String msisdn, int simId) {
        try {
            // The IMS callback is unregistered on every state change, and its events stay until
            // releaseRil clears them at idle.
            stopRil();

            // Only while the current trace is in UNKNOWN phase is it replaced and the number
            // reduced to the hex form of Codec.crc64 over its last six characters. For example, an
            // 11-character number gives start 5, so characters 5 to 10 are hashed, and a
            // 4-character number is hashed whole. A null or empty number passes through unchanged.
            if (currentCall.getCallState() == CallPhase.UNKNOWN) {
                currentCall = new CallTrace();
                if (msisdn != null) {
                    if (msisdn.length() > 0) {
                        final int start = Math.max(0, msisdn.length() - 6);
                        msisdn = Long.toHexString(Codec.crc64(msisdn.substring(start)));
                    }
                }
            }

            if (callState == CallState.CALL_STATE_IDLE.ordinal() && regState == 2 ||
                    callState == CallState.CALL_STATE_RINGING.ordinal() && regState == 2) {


                sendCallStateEvent(regState);

                // Earlier calls' post-call windows get a timestamp here only when the new call
                // starts from idle.
                if (callState == CallState.CALL_STATE_IDLE.ordinal()) {
                    notifyPostCallDurations();
                }
                callState = regState;

                // This null check, like the ones for the pre-call and post-call records, keeps a
                // repeated transition from replacing a phase record already opened on this trace.
                if (currentCall.getInCallState() == null) {
                    startCall(CallPhase.INCALL, msisdn, simId);
                }

            } else if (callState == CallState.CALL_STATE_IDLE.ordinal() && regState == 1) {

                callState = regState;

                if (currentCall.getPreCallState() == null) {

                    startCall(CallPhase.PRECALL, msisdn, simId);
                }

                notifyPostCallDurations();

            } else if (callState == CallState.CALL_STATE_OFFHOOK.ordinal() && regState == 1) {

                callState = regState;
                // Off-hook to ringing only stamps the in-call record; no new phase opens.
                long time = currentCall.toReferenceTime(SystemInfo.getElapsedRealtime());

                if (currentCall.getCallState() == CallPhase.INCALL) {
                    currentCall.getInCallState().addTimestamp(time);
                }

                notifyPostCallDurations();
            } else if (callState == CallState.CALL_STATE_OFFHOOK.ordinal() && regState == 0 ||
                    callState == CallState.CALL_STATE_RINGING.ordinal() && regState == 0) {

                sendCallStateEvent(regState);
                callState = regState;

                if (currentCall.getPostCallState() == null) {
                    startCall(CallPhase.POSTCALL, msisdn, simId);
                }

                // This idle reading becomes the key that updateCalls measures its 1000 ms and
                // 60000 ms ages against.
                final long now = SystemInfo.getElapsedRealtime();

                callMap.put(now, currentCall);

                // The IMS message must be built before releaseRil clears the callback's events.
                currentCall.setImsMessage(createRilMessage());
                logCallSummary(currentCall);

                releaseRil();

                // The 1 s and 60 s jobs match the two thresholds in updateCalls, so it runs at
                // each threshold even without other callbacks.
                com.tm.scheduling.Schedulers.getEventScheduler2().scheduleDelayed(1L, TimeUnit.SECONDS, () -> updateCalls());

                // From here on, callbacks apply to the new trace, and the old one is reachable
                // only through callMap.
                currentCall = new CallTrace();

                com.tm.scheduling.Schedulers.getEventScheduler2().scheduleDelayed(60L, TimeUnit.SECONDS, () -> updateCalls());

            }

            // Location tracking is updated for every state, including pairs that matched no
            // branch.
            sendPermissionEvent(regState);

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

    }

    /**
     * The new state becomes networkType for later phase records and end status; exceptions are
     * reported.
     */
    @Override
    public void onQosChanged(@NonNull ServiceStateSnapshot serviceState, int deviceIdentifier) {
        try {
            if (currentCall == null || currentCall.getNetworkType() != deviceIdentifier) {
                return;
            }

            networkType = serviceState.getState();

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Collects callLogger data, then appends it with the current wall-clock time. callHistory is
     * appended after a reload with false, unlike the true used when finalizing.
     */
    public void appendDebugInfo(StringBuilder result) {
        callLogger.collectData();
        callLogger.appendAndUpdateThreshold(result, SystemInfo.getNowMillis());
        callHistory.loadCallLog(false);
        callHistory.appendLog(result, null);
    }

    public void flushLog() {
        callLogger.refresh();
    }

    /**
     * Keeps the latest signal for later snapshots and, during a call, also records it into the
     * in-call quality. It then runs updateCalls, so signal updates also age out closed calls.
     */
    @Override
    public void onSignal(com.tm.signal.rosignal.SignalInfo signalInfo, int deviceIdentifier) {
        try {
            if (currentCall == null || currentCall.getNetworkType() != deviceIdentifier) {
                return;
            }

            synchronized (signalLock) {
                currentSignal = signalInfo;
                if (currentCall.getCallState() == CallPhase.INCALL) {
                    currentCall.getInCallState().getServiceQuality().record(currentSignal);
                }
            }

            updateCalls();

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Flags the active pre-call or in-call record and every closed call still in POSTCALL with
     * setMrab(true). networkType itself comes from onQosChanged, not from this callback.
     */
    @Override
    public void onNetworkTypeChanged(int newNetworkType, int deviceIdentifier) {
        try {
            if (currentCall == null || currentCall.getNetworkType() != deviceIdentifier) {
                return;
            }

            if (currentCall.getCallState() == CallPhase.PRECALL) {
                if (currentCall.getPreCallState() != null) {
                    currentCall.getPreCallState().setMrab(true);
                }
            }

            if (currentCall.getCallState() == CallPhase.INCALL) {
                if (currentCall.getInCallState() != null) {
                    currentCall.getInCallState().setMrab(true);
                }
            }

            if (callMap != null) {
                for (Long key : callMap.keySet()) {
                    CallTrace callEntry = callMap.get(key);
                    if (callEntry.getCallState() == CallPhase.POSTCALL) {
                        if (callEntry.getPostCallState() != null) {
                            callEntry.getPostCallState().setMrab(true);
                        }
                    }
                }
            }

            updateCalls();

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Copies both counts onto the current trace only; closed calls keep the values they had when
     * they went idle.
     */
    @Override
    public void onStateChanged(int cdcCount, int cdpcCount, int deviceIdentifier) {

        if (currentCall != null && currentCall.getNetworkType() == deviceIdentifier) {
            currentCall.setCdcCount(cdcCount);
            currentCall.setCdpcCount(cdpcCount);
        }

    }

    /**
     * No builder is supplied; this source writes through appendMetadataTag in logCall and
     * logCallSummary.
     */
    @Override
    public com.tm.monitoring.ReportSource.ReportBuilder getBuilder() {
        return null;
    }


    @Override
    public String getVersion() {
        return "v{14}";
    }


    /**
     * Tag under which logCall and logCallSummary append their reports.
     */
    @Override
    public String getTag() {
        return "CaTv2";
    }

    /** The service state of the default subscription. */
    @Override
    public ServiceStateSnapshot getDefaultServiceState() {
        return DeviceRuntime.getSignalProvider().getServiceState();
    }
}
