/*
 * Captures one Android ServiceState at construction together with values derived from it (5G NR
 * state, channel number, carrier aggregation, roaming types, an LTE EARFCN RSRP boost, whether
 * several cell bandwidths are listed) and writes them into an outgoing Message2 in handleMessage.
 * NR state comes first from a getNrStatus or getNrState method found by reflection and, only when
 * that leaves the unknown code, from network registration info on API S and later or from text
 * markers in the ServiceState string before that. The other fields are read from that string with
 * KeyValueParser, using the key names of the running Android version.
 */
package com.tm.qos;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.util.KeyValueParser;

import java.lang.reflect.Method;
import java.util.List;

public class ServiceStateSnapshot implements MessageListener {
    /**
     * Null only for an instance from the no-argument constructor; then handleMessage writes
     * nothing and the getters return their defaults of empty text, false or -1.
     */
    @Nullable
    private ServiceState serviceState;
    /**
     * Parsed fields start with placeholder values that parseDumpFields overwrites; any that end up
     * null are left out of the message.
     */
    @Nullable
    private Boolean carrierAggregation = false;
    private Boolean multiBandwidth;
    @Nullable
    private String voiceRoamingType = "";
    @Nullable
    private String dataRoamingType = "";
    @Nullable
    private Integer lteEarfcnRsrpBoost = -1;
    /**
     * Stays CHANNEL_UNKNOWN below API P, where the channel number is not read.
     */
    private int channelNumber = CHANNEL_UNKNOWN;
    /**
     * Defaults to UNKNOWN; tests can set it and timestamp directly.
     */
    @VisibleForTesting
    NrState nrState = NrState.UNKNOWN;
    @VisibleForTesting
    long timestamp;

    /**
     * Codes are what handleMessage sends as nrstate; fromCode maps 3, 2, 1 and -1 back and turns
     * any other code, -2 included, into UNKNOWN.
     */
    public enum NrState {
        UNKNOWN(-2),
        NONE(-1),
        RESTRICTED(1), NOT_RESTRICTED(2),
        CONNECTED(3);
        private final int code;

        NrState(int code) {
            this.code = code;
        }

        @NonNull
        public static NrState fromCode(int code) {
            switch (code) {
                case 3:
                    return CONNECTED;
                case 2:
                    return NOT_RESTRICTED;
                case 1:
                    return RESTRICTED;
                case -1:
                    return NONE;
                default:
                    return UNKNOWN;
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Class.forName on the runtime class name yields that same class, and getDeclaredMethods sees
     * only methods declared on it, not inherited ones. A null or non-Integer result throws inside
     * the try and is reported, leaving the code at -2. The fallbacks run only for -2, connected
     * before not-restricted; any other code goes through fromCode, so a returned 0 gives UNKNOWN
     * with no fallback.
     */
    private NrState detectNrState(@NonNull ServiceState serviceState) {
        int code = NrState.UNKNOWN.getCode();
        try {
            for (Method method : Class.forName(serviceState.getClass().getName()).getDeclaredMethods()) {
                if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
                    // Needed to call a method that is not public.
                    method.setAccessible(true);
                    code = (Integer) method.invoke(serviceState);
                    break;
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        NrState unknown = NrState.UNKNOWN;
        if (code == unknown.getCode() && isNrConnected(serviceState)) {
            return NrState.CONNECTED;
        }
        if (code == unknown.getCode() && isNrNotRestricted(serviceState)) {
            return NrState.NOT_RESTRICTED;
        }
        return NrState.fromCode(code);
    }

    /**
     * State -1 makes getState report -1; the full constructor still runs NR detection and parsing
     * on this otherwise empty ServiceState.
     */
    @NonNull
    public static ServiceStateSnapshot createDefault() {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(-1);
        return new ServiceStateSnapshot(serviceState);
    }

    private static boolean isLteCell(CellInfo c) {
        return c instanceof CellInfoLte;
    }

    /**
     * Packet-switched domain over cellular (WWAN) transport, as opposed to circuit-switched or
     * WLAN registrations.
     */
    private static boolean isPsWwanRegistration(NetworkRegistrationInfo r) {
        return r.getDomain() == NetworkRegistrationInfo.DOMAIN_PS
                && r.getTransportType() == AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
    }

    @VisibleForTesting
    static boolean hasNrConnected(String serviceStateStr) {
        // && binds tighter than ||, so the last test needs both EnDc=true and 5G Allocated=true.
        return serviceStateStr.contains("nrState=CONNECTED")
                || serviceStateStr.contains("nsaState=5")
                || serviceStateStr.contains("EnDc=true") && serviceStateStr.contains("5G Allocated=true");
    }

    /**
     * Parses the string of the first packet-switched cellular registration for isNrAvailable and
     * isDcNrRestricted; if either is null or NR is unavailable the result is UNKNOWN. CONNECTED
     * also needs hasNrCells, which is false below API S, so on API R the best result is
     * NOT_RESTRICTED.
     */
    @TargetApi(Build.VERSION_CODES.R)
    static NrState getNrStateFromInfo(ServiceState serviceState) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R) {
            NetworkRegistrationInfo info = serviceState.getNetworkRegistrationInfoList()
                    .stream().filter(r -> isPsWwanRegistration(r)).findFirst().orElse(null);
            if (info != null) {
                String state = info.toString();
                Boolean isNrAvailable = KeyValueParser.getBoolean("isNrAvailable", state);
                Boolean isDcNrRestricted = KeyValueParser.getBoolean("isDcNrRestricted", state);
                if (isNrAvailable != null && isDcNrRestricted != null) {
                    if (isNrAvailable && hasNrCells()) {
                        return NrState.CONNECTED;
                    } else if (isNrAvailable && !isDcNrRestricted) {
                        return NrState.NOT_RESTRICTED;
                    } else if (isNrAvailable && isDcNrRestricted) {
                        return NrState.RESTRICTED;
                    } else {
                        return NrState.UNKNOWN;
                    }
                }
            }
        }
        return NrState.UNKNOWN;
    }

    private static boolean isNrCell(CellInfo c) {
        return c instanceof CellInfoNr;
    }

    @VisibleForTesting
    static boolean hasNrNotRestricted(String serviceStateStr) {
        return serviceStateStr.contains("nrState=NOT_RESTRICTED");
    }

    @VisibleForTesting
    private void parseDumpFields(@NonNull String serviceStateStr) {
        KeyValueParser.getInt("mDataRegState", serviceStateStr);
        // Before API Q the keys carry an m prefix; from Q on they do not.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            carrierAggregation = KeyValueParser.getBoolean("mIsUsingCarrierAggregation", serviceStateStr);
            voiceRoamingType = KeyValueParser.getString("mVoiceRoamingType", serviceStateStr);
            dataRoamingType = KeyValueParser.getString("mDataRoamingType", serviceStateStr);
            lteEarfcnRsrpBoost = KeyValueParser.getInt("mLteEarfcnRsrpBoost", serviceStateStr);
        } else {
            carrierAggregation = KeyValueParser.getBoolean("isUsingCarrierAggregation", serviceStateStr);
            voiceRoamingType = KeyValueParser.getString("voiceRoamingType", serviceStateStr);
            dataRoamingType = KeyValueParser.getString("dataRoamingType", serviceStateStr);
            lteEarfcnRsrpBoost = KeyValueParser.getInt("LteEarfcnRsrpBoost", serviceStateStr);
        }
    }

    @VisibleForTesting
    static boolean isNrConnected(@NonNull ServiceState serviceState) {
        // From API S the registration info decides; earlier versions match text in the
        // ServiceState string.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.S) {
            return getNrStateFromInfo(serviceState) == NrState.CONNECTED;
        }
        return hasNrConnected(serviceState.toString());
    }

    private static boolean isNrNotRestricted(@NonNull ServiceState serviceState) {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.S) {
            return getNrStateFromInfo(serviceState) == NrState.NOT_RESTRICTED;
        }
        return hasNrNotRestricted(serviceState.toString());
    }

    /**
     * Always false below API P; otherwise true when more than one cell bandwidth is listed.
     */
    static boolean hasMultipleBandwidths(@NonNull ServiceState serviceState) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && serviceState.getCellBandwidths().length > 1;
    }

    @VisibleForTesting
    public ServiceStateSnapshot() {
    }

    /**
     * True only when the full cell list holds at least one LTE cell and at least one NR cell;
     * below API S it is false.
     */
    @TargetApi(Build.VERSION_CODES.S)
    private static boolean hasNrCells() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.S) {
            List<CellInfo> cellInfoLT = DeviceRuntime.getSignalProvider().getAllCellInfo();
            return cellInfoLT.stream().filter(c -> isLteCell(c)).findFirst().orElse(null) != null
                    && cellInfoLT.stream().filter(c -> isNrCell(c)).findFirst().orElse(null) != null;
        }
        return false;
    }

    /**
     * Nothing is written without a ServiceState. Core fields always go in; optional parsed fields
     * are copied to locals, checked once and added only when non-null; chan is always sent, and ts
     * is the capture time, not the send time.
     */
    @Override
    public void handleMessage(@NonNull Message2 msg) {
        if (serviceState == null) {
            return;
        }
        msg.putInt("sval", getState())
                .putBoolean("val", hasServiceState())
                .putTime("ts", timestamp)
                .putString("on", getOperatorCode())
                .putString("oa", getOperatorName())
                .putBoolean("ms", isManualSelection())
                .putBoolean("roa", isRoaming())
                .putInt("nrstate", nrState.getCode());
        Boolean localCarrierAggregation = this.carrierAggregation;
        if (localCarrierAggregation != null) {
            msg.putBoolean("ca", localCarrierAggregation);
        }
        Boolean bandwidth = this.multiBandwidth;
        if (bandwidth != null) {
            msg.putBoolean("caBw", bandwidth);
        }
        String localVoiceRoamingType = this.voiceRoamingType;
        if (localVoiceRoamingType != null) {
            msg.putString("vroa", localVoiceRoamingType);
        }
        String localDataRoamingType = this.dataRoamingType;
        if (localDataRoamingType != null) {
            msg.putString("droa", localDataRoamingType);
        }
        Integer localLteEarfcnRsrpBoost = this.lteEarfcnRsrpBoost;
        if (localLteEarfcnRsrpBoost != null) {
            msg.putInt("arfc", localLteEarfcnRsrpBoost);
        }
        msg.putInt("chan", channelNumber);
        ServiceState s = serviceState;
        if (s != null) {
            msg.putString("toString", s.toString());
        }
    }

    /**
     * Also what handleMessage sends as chan when the number was not read.
     */
    private static final int CHANNEL_UNKNOWN = -1;


    /**
     * Returns the given fallback when no ServiceState was captured; getState passes -1.
     */
    public int getStateOrDefault(int defaultState) {
        return serviceState == null ? defaultState : serviceState.getState();
    }

    public boolean isManualSelection() {
        return serviceState == null ? false : serviceState.getIsManualSelection();
    }

    public NrState getNrState() {
        return nrState;
    }

    public String getOperatorName() {
        return serviceState == null ? "" : serviceState.getOperatorAlphaLong();
    }

    public String getOperatorCode() {
        return serviceState == null ? "" : serviceState.getOperatorNumeric();
    }

    public boolean isRoaming() {
        return serviceState == null ? false : serviceState.getRoaming();
    }

    public ServiceState getServiceState() {
        return serviceState;
    }

    public int getState() {
        return getStateOrDefault(-1);
    }

    public boolean hasServiceState() {
        return serviceState != null;
    }


    /**
     * Each derived field is computed once here from the given ServiceState and does not follow
     * later changes; timestamp is the wall-clock capture time.
     */
    public ServiceStateSnapshot(@NonNull ServiceState serviceState) {
        timestamp = SystemInfo.getNowMillis();
        this.serviceState = serviceState;
        nrState = detectNrState(serviceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            channelNumber = serviceState.getChannelNumber();
        }
        parseDumpFields(serviceState.toString());
        multiBandwidth = hasMultipleBandwidths(serviceState);
    }
}
