/*
 * Gathers one call's monitoring data across its phases (incoming pre-call, in-call with QoS,
 * post-call) and writes it out as nested key{value} report text. The constructor records both the
 * wall-clock time and the elapsed-realtime clock, so later phase setters can turn an
 * elapsed-realtime reading into a wall-clock timestamp through toReferenceTime. Each phase setter
 * also closes the previous phase's record with the new record's start values. appendFullReport
 * writes the full trace, including the cell histogram and phase records, while appendReport writes
 * a shorter block with session, RIL, redial and call-code data; appendReport reads postCallState,
 * so setPostCallState must run first.
 */
package com.tm.monitoring.calls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.autotest.CallTicket;
import com.tm.cell.rocellidentity.CellIdentity2;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.calls.CallMonitor.CallPhase;
import com.tm.monitoring.calls.ril.CallEventSummary;
import com.tm.monitoring.calls.ril.RilDataReader;
import com.tm.monitoring.calls.ril.RilAvailabilityChecker.Availability;
import com.tm.prefs.local.AppPrefs;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.util.ErrorLogger;
import com.tm.util.aggregation.Aggregator;
import com.tm.util.aggregation.AggregationKey;
import com.tm.util.aggregation.AggregationType;
import com.tm.util.aggregation.CellAggregationKey;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CallTrace {

    private static final String CELL_NETWORK_TYPE_HISTOGRAM = "cellNetworkTypeHistogram";

    private static final String KEY_CDC = "cdc{";
    private static final String KEY_CDPC = "cdpc{";
    private static final String KEY_VOICE_TRACE = "cTr{";
    private static final String KEY_CALL_ID = "id{";
    private static final String KEY_CALL_TYPE = "type{";
    private static final String KEY_TIME_STAMP = "ts{";
    private static final String KEY_VERSION = "v{";
    private static final String KEY_VOICE_FALLBACK_USED = "vfu{";
    private static final String KEY_IMS_MESSAGE = "ims";
    private static final String TAG_TRACE = "T{";
    private static final String TAG_LIGHT = "TCRL{";
    private static final String KEY_ROAMING = "Roa{";
    private static final String KEY_REF_TIME = "Tref{";
    private static final String KEY_START_TIME_MILLIS = "Tabs{";
    private static final String VOICE_STATE_HISTORY = "vost{";
    private static final String KEY_INDEX = "i{";
    private static final String KEY_TIME = "t{";
    private static final String PREFIX_CALL_TYPE = "CT";
    private static final String KEY_ROAMING_ON = "RoS{";
    private static final String KEY_DURATION = "du{";
    private static final String KEY_NETWORK_OPERATOR = "NwO{";
    private static final String KEY_NETWORK_COUNTRY_CODE = "NwCC{";
    private static final String KEY_SIM_OPERATOR = "SimO{";
    private static final String KEY_SIM_COUNTRY_CODE = "SimCC{";
    private static final String KEY_RAT_AVAILABILITY = "ra{";
    private static final String KEY_REDIAL_SECONDS = "TR{";
    private static final String KEY_DEBUG = "sDebugRLdump{";
    private static final String KEY_OFFSET_TIME_STAMP = "tsOFF{";
    private static final String TAG_PRE = "Pre";
    private static final String TAG_IN = "In";
    private static final String TAG_POST = "Post";
    /**
     * Both counters start at -1 to mark values never set; appendCdc writes them as they stand, so
     * an unset count appears as -1.
     */
    private int cdcCount = -1;
    private int cdpcCount = -1;
    private String voiceFallback = null;
    private CallTicket callTicket = null;
    /**
     * Keyed by timestamp, so appendVoiceStateHistory emits the entries in ascending time order.
     */
    private TreeMap<Long, String> voiceStateHistory = new TreeMap<>();
    /**
     * Grows without limit as addCellIdentity is called; 100 is only the initial capacity.
     */
    private final List<CellIdentity2> cellHistory = new ArrayList<>(100);
    private Message2 imsMessage = new Message2();
    private final long startTime;
    private final long referenceTime;
    private IncomingCall preCallState = null;
    private CallWithQos inCallState = null;
    private SimpleCall postCallState = null;
    private CallCounts timeoutCounter = new CallCounts();
    private CallEntry sessionInfo = null;
    private CallEventSummary rilInfo = null;
    /**
     * Holds -1 unless updateRedial found a matching number, in which case it is the rounded
     * seconds between the reference time and this trace's start.
     */
    private int redialSeconds = -1;
    /**
     * Uses compareNumbers' codes: 0 not compared, 1 match, 2 mismatch; only 1 makes appendCallInfo
     * emit the redial seconds.
     */
    private int redialState = 0;
    private CallPhase callState = CallPhase.UNKNOWN;
    private String debugRlDump = null;
    private TreeMap<Long, CallEntry> callHistory;
    private Boolean roamingOn;
    private String networkOperator;
    private String networkCountryCode;
    private String simOperator;
    private String simCountryCode;

    /**
     * Captures the wall-clock start and the matching elapsed-realtime value at the same moment;
     * every later phase timestamp is derived from this pair.
     */
    public CallTrace() {
        startTime = SystemInfo.getNowMillis();
        referenceTime = SystemInfo.getElapsedRealtime();
        // Operator, country and roaming fields stay null when no voice signal provider is
        // available, and buildNetworkInfo then omits them.
        TelephonyInfoProvider sp = DeviceRuntime.getSignalProviderForVoice();
        if (sp != null) {
            roamingOn = NetworkHelper.isRoaming(sp);
            networkOperator = sp.getSubscriberId();
            networkCountryCode = sp.getSimOperator();
            simOperator = sp.getSimMccMnc();
            simCountryCode = sp.getMccMnc();
        }
        if (voiceFallback == null) {
            voiceFallback = RilDataReader.buildIdentifier(MonitorManager.getContext());
        }
        callTicket = CallTicket.load();
        // Clears the stored ticket right after reading it.
        CallTicket.save(null);
        callHistory = null;
    }

    /**
     * Groups every recorded cell identity by network type and writes one entry per non-empty
     * group, holding the group's first identity and its size.
     */
    private void appendCellNetworkTypeHistogram(StringBuilder report) {
        Aggregator<CellIdentity2> cellNetworkTypeAggregator =
                new Aggregator<>(new Aggregator.AggregationSpec<CellIdentity2>() {

                    @Override
                    public AggregationKey keyOf(CellIdentity2 element) {
                        return new CellAggregationKey(element);
                    }

                    @Override
                    public AggregationType getType() {
                        return AggregationType.CELL_NETWORK_TYPE;
                    }
                });
        cellNetworkTypeAggregator.addAll(cellHistory);
        Message2 msg = new Message2().putMessage(CELL_NETWORK_TYPE_HISTOGRAM, new Message2()
                .putInt("type", cellNetworkTypeAggregator.getSpec().getType().getValue())
                .putMessage("cells", buildCellEntries(cellNetworkTypeAggregator.getGroups())));
        report.append(msg.toString());
    }

    private void appendCdc(StringBuilder report) {
        report.append(KEY_CDC).append(cdcCount).append("}");
        report.append(KEY_CDPC).append(cdpcCount).append("}");
    }

    private void appendIms(StringBuilder report) {
        Message2 imsMsg = new Message2();
        imsMsg.putMessage(KEY_IMS_MESSAGE, imsMessage);
        report.append(imsMsg.toString());
    }


    /**
     * Emits one vost{t{time}i{state}} block per history entry; with an empty history nothing is
     * written.
     */
    private void appendVoiceStateHistory(StringBuilder report) {
        if (report != null && voiceStateHistory != null && !voiceStateHistory.isEmpty()) {
            for (Map.Entry<Long, String> entry : voiceStateHistory.entrySet()) {
                report.append(VOICE_STATE_HISTORY).append(KEY_TIME)
                        .append(TimeUtils.formatTimeWithOffset(entry.getKey()))
                        .append("}").append(KEY_INDEX)
                        .append(entry.getValue()).append("}")
                        .append("}");
            }
        }
    }

    /**
     * Writes nothing when no call ticket was loaded at construction; the version field is always
     * 1.
     */
    private void appendVoiceTrace(StringBuilder report) {
        if (callTicket != null) {
            report.append(KEY_VOICE_TRACE)
                    .append(KEY_VERSION).append(1).append("}")
                    .append(KEY_CALL_TYPE).append(callTicket.type.ordinal()).append("}")
                    .append(KEY_CALL_ID).append(callTicket.taskId).append("}")
                    .append(KEY_TIME_STAMP).append(TimeUtils.formatTimeWithOffset(
                    callTicket.taskInitTs)).append("}")
                    .append("}");
        }
    }

    /**
     * Builds the call code from two parts: the first is 2 without a pre-call record and 1 with
     * one; the second is set to 10 when there is no in-call record, or when the in-call record
     * exists but the available RIL and session data both show the call never got going.
     */
    private int computeCallCode() {
        if (preCallState == null) {
            timeoutCounter.setFirst(2);
        } else {
            timeoutCounter.setFirst(1);
        }
        if (inCallState == null) {
            timeoutCounter.setSecond(10);
        } else {
            // With both RIL and session data, both must indicate no connection (no second-earliest
            // RIL event and zero session duration); with only one of them, that one alone decides.
            // If neither exists, the second part is left as it was.
            if (rilInfo != null && sessionInfo != null) {
                if (rilInfo.getSecondEarliest() == -1L && sessionInfo.getDuration() == 0) {
                    timeoutCounter.setSecond(10);
                }
            } else if (rilInfo != null) {
                if (rilInfo.getSecondEarliest() == -1L) {
                    timeoutCounter.setSecond(10);
                }
            } else if (sessionInfo != null) {
                if (sessionInfo.getDuration() == 0) {
                    timeoutCounter.setSecond(10);
                }
            }
        }
        return timeoutCounter.total();
    }

    /**
     * Returns an empty string when the provider was unavailable, so the Roa{} block in the full
     * report is then empty.
     */
    private String buildNetworkInfo() {
        StringBuilder info = new StringBuilder();
        if (roamingOn != null) {
            info.append(KEY_ROAMING_ON).append(roamingOn ? "1" : "0").append("}");
        }
        if (networkOperator != null) {
            info.append(KEY_NETWORK_OPERATOR).append(networkOperator).append("}");
        }
        if (networkCountryCode != null) {
            info.append(KEY_NETWORK_COUNTRY_CODE).append(networkCountryCode).append("}");
        }
        if (simOperator != null) {
            info.append(KEY_SIM_OPERATOR).append(simOperator).append("}");
        }
        if (simCountryCode != null) {
            info.append(KEY_SIM_COUNTRY_CODE).append(simCountryCode).append("}");
        }
        return info.toString();
    }

    /**
     * Returns 0 when either number is missing, which updateRedial treats as no redial.
     */
    private int matchMsisdn(String msisdn) {
        String msisdnFromCaller = getMsisdn();
        if (msisdnFromCaller != null && msisdn != null) {
            return compareNumbers(msisdnFromCaller, msisdn);
        }
        return 0;
    }

    // Returns 1 on a match, 2 on a mismatch, 0 if the numbers are too short to compare.
    private int compareNumbers(String first, String second) {
        int firstSize = first.length();
        int secondSize = second.length();
        if (secondSize == firstSize) {
            return first.equals(second) ? 1 : 2;
        }
        // Different lengths: the last (shortest - 2) characters are compared, e.g. lengths 10 and
        // 12 compare the final 8 characters, and lengths 3 and 5 compare only the final character.
        int sizeTheShortest = firstSize < secondSize ? firstSize : secondSize;
        if (sizeTheShortest < 3) {
            return 0;
        }
        int startIndexPos = sizeTheShortest - 2;
        String firstTruncated = first.substring(firstSize - startIndexPos);
        String secondTruncated = second.substring(secondSize - startIndexPos);
        return firstTruncated.equals(secondTruncated) ? 1 : 2;
    }

    /**
     * Groups with no elements are skipped, so each entry written has a count of at least 1.
     */
    private Message2 buildCellEntries(HashMap<AggregationKey, List<CellIdentity2>> groups) {
        Message2 msg = new Message2();
        for (AggregationKey key : groups.keySet()) {
            if (groups.get(key).size() > 0) {
                msg.putMessage("entry", new Message2()
                        .putElement("cellIdentity", groups.get(key).get(0))
                        .putInt("cnt", groups.get(key).size()));
            }
        }
        return msg;
    }


    // Closes the destination record with the values the source record started with.
    private void copyNetworkInfo(CallRecord destination, CallRecord source) {
        // A null destination, such as a missing earlier phase, makes this a no-op; source must be
        // non-null.
        if (destination != null) {
            destination.setEndTime(source.getStartTime());
            destination.setRbEnd(source.getRbStart());
            destination.setTbEnd(source.getTbStart());
            destination.setEndStatus(source.getStartStatus());
            destination.setDetail(source.getExtra());
        }
    }

    /**
     * The parameter shadows the field; the result rounds to the nearest second, e.g. a 12,400 ms
     * gap gives 12 and 12,600 ms gives 13.
     */
    private int elapsedSeconds(long referenceTime) {
        return Math.round((getStartTime() - referenceTime) / 1000f);
    }

    /**
     * Returns the session's duration value, or 0 when no session entry is attached.
     */
    public int getSessionFlag() {
        if (sessionInfo != null) return sessionInfo.getDuration();
        return 0;
    }


    /**
     * Order matters: session and RIL data first, then the optional redial seconds, then the call
     * code and debug dump.
     */
    private void appendCallInfo(StringBuilder report) {
        if (sessionInfo != null) {
            sessionInfo.appendTo(report);
        }
        if (rilInfo != null) {
            rilInfo.appendTo(report);
        }
        if (redialState == 1) {
            report.append(KEY_REDIAL_SECONDS).append(redialSeconds).append("}");
        }

        // Stores the post-call start time and number so a later trace can run its redial check
        // against them; postCallState must already be set.
        AppPrefs.setLastNrHashTimestamp(postCallState.getStartTime());
        AppPrefs.setLastNrHash(getMsisdn());
        ErrorLogger.debug("MS_CALL", "Last MSISDN stored in LocalPreferences: " +
                (getMsisdn() == null ? "NULL" : getMsisdn()));
        report.append(PREFIX_CALL_TYPE).append("{")
                .append(computeCallCode())
                .append("}");
        if (debugRlDump != null) {
            report.append(KEY_DEBUG).append(debugRlDump).append("}");
        }
    }

    /**
     * Pre and In records and the fallback, RAT availability, offset and duration keys are written
     * only in the POSTCALL phase, and the Post record only in CLOSED; any other phase appends just
     * an empty message. ra is read only in POSTCALL.
     */
    private void appendCallStates(StringBuilder report, Availability ra) {
        Message2 mc1 = new Message2();
        if (callState == CallPhase.POSTCALL) {
            if (preCallState != null) {
                mc1.putElement(TAG_PRE, preCallState);
            }
            if (inCallState != null) {
                mc1.putElement(TAG_IN, inCallState);
            }
            if (voiceFallback != null) {
                report.append(KEY_VOICE_FALLBACK_USED).append(voiceFallback).append("}");
            }
            report.append(KEY_RAT_AVAILABILITY).append(ra.getValue()).append("}");
            report.append(KEY_OFFSET_TIME_STAMP)
                    .append(TimeUtils.formatTimeWithOffset(getTimeOffset()))
                    .append("}");
            // Duration is 0 when the call never reached the in-call phase.
            report.append(KEY_DURATION).append(inCallState == null ? 0 : inCallState.getDuration())
                    .append("}");
        }
        if (callState == CallPhase.CLOSED) {
            if (postCallState != null) {
                mc1.putElement(TAG_POST, postCallState);
            }
        }
        report.append(mc1.toString());
    }

    CallWithQos getInCallState() {
        return inCallState;
    }

    /**
     * Prefers the session's number hash; falls back to the pre-call incoming number, and null when
     * neither record is present.
     */
    @Nullable
    String getMsisdn() {
        if (sessionInfo != null)
            return sessionInfo.getNumberHash();
        else if (preCallState != null)
            return preCallState.getIncomingNumber();
        else
            return null;
    }

    public TreeMap<Long, CallEntry> getCallHistory() {
        return callHistory;
    }

    SimpleCall getPostCallState() {
        return postCallState;
    }

    IncomingCall getPreCallState() {
        return preCallState;
    }

    CallEventSummary getRilInfo() {
        return rilInfo;
    }

    public CallPhase getCallState() {
        return callState;
    }

    /**
     * Prefers the in-call record's session id over the pre-call one; -1 when neither exists.
     */
    public int getNetworkType() {
        if (inCallState != null) return inCallState.getSessionId();
        else if (preCallState != null) return preCallState.getSessionId();
        return -1;
    }

    /**
     * Uses the latest phase reached: post-call start, else in-call end, else pre-call end; -1 with
     * no phase records.
     */
    long getEndTime() {
        if (postCallState != null) return postCallState.getStartTime();
        else if (inCallState != null) return inCallState.getEndTime();
        else if (preCallState != null) return preCallState.getEndTime();
        else return -1L;
    }

    /**
     * Returns the in-call start, or the pre-call start for calls with no in-call phase, or -1.
     */
    public long getInCallTime() {
        if (inCallState != null) return inCallState.getStartTime();
        else if (preCallState != null) return preCallState.getStartTime();
        else return -1L;
    }

    long getStartTime() {
        return startTime;
    }

    int getRedialSeconds() {
        return redialSeconds;
    }

    /**
     * Returns -1 when the call never reached the in-call phase.
     */
    public long getTimeOffset() {
        if (inCallState == null) return -1L;
        else return inCallState.getStartTime();
    }

    public boolean isPreCallPresent() {
        return (preCallState != null);
    }

    public boolean isInCallOnly() {
        return (preCallState == null && inCallState != null);
    }

    /**
     * Maps an elapsed-realtime reading onto the wall clock, e.g. startTime 1,000,000,
     * referenceTime 5,000 and currentTime 8,000 give 1,003,000.
     */
    long toReferenceTime(long currentTime) {
        return startTime + (currentTime - referenceTime);
    }

    public CallEntry getSessionInfo() {
        return sessionInfo;
    }

    public void setCdcCount(int count) {
        cdcCount = count;
    }

    public void setCdpcCount(int count) {
        cdpcCount = count;
    }

    public void addCellIdentity(@NonNull CellIdentity2 identity) {
        cellHistory.add(identity);
    }

    public void setImsMessage(Message2 message) {
        imsMessage = message;
    }

    public void setSessionInfo(CallEntry sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setCallState(CallPhase state) {
        callState = state;
    }

    /**
     * callRecord must be non-null; its start time is stamped now and the pre-call record, if any,
     * is closed with its values.
     */
    public void setInCallState(CallWithQos callRecord) {
        inCallState = callRecord;
        inCallState.setStartTime(toReferenceTime(SystemInfo.getElapsedRealtime()));
        if (preCallState != null) copyNetworkInfo(preCallState, inCallState);
    }

    /**
     * Closes the in-call record if present, otherwise the pre-call record; if neither exists
     * copyNetworkInfo does nothing.
     */
    public void setPostCallState(SimpleCall postCallState) {
        this.postCallState = postCallState;
        long now = toReferenceTime(SystemInfo.getElapsedRealtime());
        postCallState.setStartTime(now);
        if (inCallState == null) copyNetworkInfo(preCallState, postCallState);
        else copyNetworkInfo(inCallState, postCallState);
    }

    /**
     * Stamps the record's start time with the current mapped wall-clock time; the argument must be
     * non-null.
     */
    public void setPreCallState(IncomingCall preCallState) {
        this.preCallState = preCallState;
        this.preCallState.setStartTime(toReferenceTime(SystemInfo.getElapsedRealtime()));
    }

    void setRilInfo(CallEventSummary info) {
        rilInfo = info;
    }

    /**
     * End minus in-call start, rounded to whole seconds; with no phase records both are -1, giving
     * 0.
     */
    public int getDurationSeconds() {
        return Math.round((float) (getEndTime() - getInCallTime()) / 1000);
    }

    /**
     * 3 means no in-call phase, 2 means in-call without a pre-call record, 1 means both.
     */
    public int getCallCategory() {
        if (inCallState == null) return 3;
        else if (preCallState == null) return 2;
        else return 1;
    }

    /**
     * A missing number, a -1 reference time, or the excluded literal number reset both redial
     * fields; otherwise the match result decides whether the elapsed seconds are kept.
     */
    void updateRedial(String incomingNumber, long referenceTime) {
        if (incomingNumber != null && referenceTime != -1L
                && !incomingNumber.equals("19475306dcfaf8")) {
            redialState = matchMsisdn(incomingNumber);
            if (redialState == 1) {
                redialSeconds = elapsedSeconds(referenceTime);
            } else {
                redialSeconds = -1;
            }
        } else {
            ErrorLogger.debug("MS_CALL0", "REDIALING CHECK with msisdn: " + incomingNumber);
            redialSeconds = -1;
            redialState = 0;
        }
    }

    /**
     * The light block carries only the start and reference times plus the call info; it updates
     * the stored last-number preferences as a side effect.
     */
    public void appendReport(StringBuilder TCRL) {
        TCRL.append(TAG_LIGHT)
                .append(KEY_START_TIME_MILLIS)
                .append(TimeUtils.formatTimeWithOffset(startTime))
                .append("}")
                .append(KEY_REF_TIME)
                .append(TimeUtils.formatTimeWithOffset(referenceTime))
                .append("}");

        appendCallInfo(TCRL);
        TCRL.append("}");
    }

    /**
     * Sections are appended in a fixed order inside one T{...} block, and the closing brace comes
     * last so every nested block stays inside it.
     */
    public void appendFullReport(StringBuilder report, Availability ra) {
        report.append(TAG_TRACE)
                .append(KEY_START_TIME_MILLIS)
                .append(TimeUtils.formatTimeWithOffset(startTime))
                .append("}")
                .append(KEY_REF_TIME)
                .append(TimeUtils.formatTimeWithOffset(referenceTime))
                .append("}")
                .append(KEY_ROAMING)
                .append(buildNetworkInfo())
                .append("}");
        appendVoiceTrace(report);
        appendVoiceStateHistory(report);
        appendCallStates(report, ra);
        appendCellNetworkTypeHistogram(report);
        appendCdc(report);
        appendIms(report);
        report.append("}");
    }

    void setCallHistory(TreeMap<Long, CallEntry> callHistory) {
        this.callHistory = callHistory;
    }

    void setDebugRlDump(String dump) {
        debugRlDump = dump;
    }

    /**
     * Always returns false.
     */
    public boolean isCallSupported() {
        return false;
    }
}
