/*
 * Logs connectivity callbacks, precise data-connection states and data-connection failures as
 * bracketed text events, and uploads them as the "NwOb" metadata tag. buildEventMessage stamps
 * each event with the time and network info. It also adds the last data-domain cell and signal
 * kept by onCell and onSignal, and a QoS service-state dump. appendEvent buffers events up to a
 * cap and tries a time-gated flush after every append. Callbacks arrive only after register hooks
 * this object into the observer hub and the network provider, and unregister removes it; both act
 * only on API 24 and later and log START and STOP.
 */
package com.tm.tracing;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PreciseDataConnectionState;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot2;
import com.tm.cell.CellSnapshot;
import com.tm.cell.rocellidentity.CellIdentity2;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.observer.DataConnectionListener;
import com.tm.observer.ObserverHub;
import com.tm.observer.RadioListener;
import com.tm.qos.ServiceStateSnapshot;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.transmission.ReportBuilder;
import com.tm.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@TargetApi(value = 21)
public class NetworkCallbackTrace extends ConnectivityManager.NetworkCallback
        implements RadioListener, DataConnectionListener {

    /**
     * Pending event strings, changed only inside synchronized appendEvent; at most 51 entries, 50
     * events plus one LIMIT_REACHED marker.
     */
    private List<String> events = new ArrayList<>();

    /**
     * Starts at zero, so with a normal clock the first appended event is flushed at once.
     */
    private long lastFlushTime = 0;

    // latest signal info of the data service domain
    private SignalInfo lastDataSignal = null;
    // latest cell info of the data service domain
    private CellSnapshot2 lastCellInfo = null;

    /**
     * With no network, the nwi section is built from null network info.
     */
    private void recordEvent(EventType type) {
        recordNetworkEvent(type, null);
    }

    private void recordNetworkEvent(EventType type, Network nw) {
        appendEvent(type, nw, "");
    }

    /**
     * Synchronized on this, so the buffer update and the flush run as one step for every caller.
     */
    private synchronized void appendEvent(EventType event, Network network, String extra) {
        String msg = buildEventMessage(event, network, extra);
        // Events 1 to 50 are kept. The 51st append adds a LIMIT_REACHED marker instead, and later
        // appends are discarded until a flush clears the list. The message is built even when it
        // is discarded.
        if (events.size() < 50) {
            events.add(msg);
        } else if (events.size() == 50) {
            events.add(buildEventMessage(EventType.LIMIT_REACHED, null, ""));
        }

        // The flush check runs on every append; events are sent once 10 minutes have passed since
        // the previous flush.
        flushEvents(events);
    }

    private void flushEvents(List<String> events) {
        // flush in chunks of 10 minutes
        long now = SystemInfo.getNowMillis();
        // lastFlushTime is set only by a flush, so events are sent once at least 600000 ms (10
        // minutes) have passed since the previous flush. Because of abs(), a backwards clock jump
        // of that size also triggers a flush.
        if (Math.abs(now - lastFlushTime) >= 10 * 60 * 1000 && !events.isEmpty()) {
            // Events are joined with no separator, since each one is delimited by its own e{...}
            // braces.
            StringBuilder message = new StringBuilder(1024);
            for (String event : events) {
                message.append(event);
            }

            MonitorManager.getInstance().appendMetadataTag("NwOb", message.toString());
            // Clearing also resets the cap, so the next 50 events are kept again.
            events.clear();
            lastFlushTime = now;
        }
    }

    private String buildEventMessage(@NonNull EventType event, Network network, String extra) {
        // nwInfo stays null for events without a network.
        NetworkInfo nwInfo = network != null ? DeviceRuntime.getNetworkInfoProvider().getNetworkInfo(network) : null;
        StringBuilder message = new StringBuilder(128);
        message.append("e{"); // begin event
        // An exception stops adding sections and is reported, but the finally block still appends
        // the closing brace of e{.
        try {
            // Event
            message.append(Fields.EVENT).append(event.getCode()).append("}");
            // Timestamp
            message.append(Fields.TIMESTAMP)
                    .append(TimeUtils.formatTimeWithOffset(SystemInfo.getNowMillis()))
                    .append("}");
            // Network info
            message.append(Fields.NETWORK_INFO).append(ReportBuilder.buildNetworkInfo(nwInfo).toString()).append("}");
            // Extra info
            if (extra != null && extra.length() > 0) {
                message.append(Fields.EXTRA_INFO).append(extra).append("}");
            }
            // cell info
            if (lastCellInfo != null) {
                // Cell fields come from the last DATA-domain cell seen by onCell, which may be
                // older than the event; cTs records when that cell was captured.
                message.append(Fields.CELL_INFO)
                        .append(lastCellInfo.toString())
                        .append("}");
                message.append(Fields.CELL_INFO_OPERATOR)
                        .append(lastCellInfo.getDevice().getOperatorName())
                        .append("}");
                message.append(Fields.CELL_INFO_TIMESTAMP)
                        .append(TimeUtils.formatTimeWithOffset(lastCellInfo.getTimestamp()))
                        .append("}");
            }
            // signal info
            if (lastDataSignal != null) {
                // SignalInfo writes its own formatted section, unlike the prefixed fields above.
                message.append(lastDataSignal.toMessage());
            }
            // Dumps ROSS info
            ServiceStateSnapshot qosServiceState = MonitorManager.getInstance().getQosInfo();
            if (qosServiceState != null) {
                Message2 msg = new Message2();
                qosServiceState.handleMessage(msg);
                message.append("ross{").append(msg.toString()).append("}");
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            // end event
            message.append("}");
        }

        return message.toString();
    }

    @Override
    public void onSignal(SignalInfo info, int services) {
        // track only DATA signal strength
        lastDataSignal = info.getCellFlags().contains(CellSnapshot.ServiceDomain.DATA) ? info : lastDataSignal;
    }

    @Override
    public void onDataConnectionChanged(@NonNull CellIdentity2 identity,
                                        @NonNull String dataState,
                                        int networkType,
                                        int causeCode,
                                        int additionalCauseCode,
                                        int subscriptionId) {
        // The failure details become the ex{...} section of a REGISTRATION_FAILED event; dataState
        // and networkType are not included.
        Message2 errorMessage = new Message2()
                .putElement("cellIdentity", identity)
                .putInt("causeCode", causeCode)
                .putInt("addCauseCode", additionalCauseCode)
                .putInt("subscriptionId", subscriptionId);
        appendEvent(EventType.REGISTRATION_FAILED, null, errorMessage.toString());
    }

    @Override
    public void onCell(CellSnapshot2 info, int services) {
        // track only Data Service Domain cell info
        lastCellInfo = info.getCellTypes().contains(CellSnapshot.ServiceDomain.DATA) ? info : lastCellInfo;
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.R)
    public void onPreciseStateChanged(@NonNull PreciseDataConnectionState preciseState, int subscriptionId) {
        // The precise-state fields are carried in ex{...}; this callback is annotated for API 30
        // (R).
        Message2 msg = new Message2()
                .putInt("state", preciseState.getState())
                .putInt("causeCode", preciseState.getLastCauseCode())
                .putInt("networkType", preciseState.getNetworkType())
                .putInt("subscriptionId", subscriptionId);
        appendEvent(EventType.PRECISE_DATA_CONNECTION_STATE, null, msg.toString());
    }

    @TargetApi(value = 24)
    public void register() {
        // On SDKs below 24 (N), nothing is registered and no START event is logged.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.N) {
            ObserverHub observerHub = MonitorManager.getInstance().getObserverManager();
            observerHub.addSignalListener(this);
            observerHub.addDataConnectionListener(this);
            DeviceRuntime.getNetworkInfoProvider().registerNetworkCallback(this);
            // START is the first append while lastFlushTime is 0, so it is normally flushed at
            // once.
            recordEvent(EventType.START);
        }
    }

    @TargetApi(value = 24)
    public void unregister() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.N) {
            MonitorManager.getInstance().getObserverManager().removeSignalListener(this);
            MonitorManager.getInstance().getObserverManager().removeDataConnectionListener(this);
            DeviceRuntime.getNetworkInfoProvider().unregisterNetworkCallback(this);
            // STOP goes through the same buffer, so it is sent only if 10 minutes have passed
            // since the last flush; otherwise it waits in the buffer for a later append.
            recordEvent(EventType.STOP);
        }
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        recordNetworkEvent(EventType.ON_AVAILABLE, network);
    }

    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        // Only delegates to the superclass; no event is recorded.
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
        // Only delegates to the superclass; no event is recorded.
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(@NonNull Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        // Gives ex{max{N}}, where N is maxMsToLive, the milliseconds passed with the callback.
        StringBuilder message = new StringBuilder(128).append("max{").append(maxMsToLive).append("}");
        appendEvent(EventType.ON_LOSING, network, message.toString());
    }

    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        recordNetworkEvent(EventType.ON_LOST, network);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        recordEvent(EventType.ON_UNAVAILABLE);
    }

    /**
     * The numeric codes, not the ordinals, are written into ev{...}, so the codes stay the same if
     * entries are reordered.
     */
    private enum EventType {
        START(0),
        STOP(1),
        ON_AVAILABLE(2),
        ON_LOSING(3),
        ON_LOST(4),
        ON_UNAVAILABLE(5),
        ON_CAPABILITIES_CHANGED(6),
        ON_LINK_PROPS_CHANGED(7),
        LIMIT_REACHED(8),
        REGISTRATION_FAILED(9),
        PRECISE_DATA_CONNECTION_STATE(10);

        int code;

        EventType(int code) {
            this.code = code;
        }

        int getCode() {
            return this.code;
        }
    }

    /**
     * Opening tags of the event sections; buildEventMessage closes each one with a "}".
     */
    private final static class Fields {
        static final String EVENT = "ev{";
        static final String TIMESTAMP = "ts{";
        static final String NETWORK_INFO = "nwi{";
        static final String EXTRA_INFO = "ex{";
        private static final String CELL_INFO = "c{";
        private static final String CELL_INFO_TIMESTAMP = "cTs{";
        private static final String CELL_INFO_OPERATOR = "cOp{";

        private Fields() {
        }
    }
}
