/*
 * Assembles a snapshot of the device's network, telephony, signal and location state into a
 * Message2 tree, nested under a key chosen by the environment phase. createMessage,
 * createMessageAt and createMessageWithSignal fill in the time, the signal info and the last known
 * location, then hand off to buildMessage. buildMessage refreshes the signal provider before
 * buildMessageBody gathers each part. Each helper either adds keys straight into the shared body
 * or returns a sub-message to be nested under its own key. Exceptions inside the body and its
 * helpers go to MonitorManager.reportException instead of propagating, and several helpers skip
 * their part when MonitorManager.getCore() is null.
 */
package com.tm.monitoring;

import android.annotation.TargetApi;
import android.location.Location;
import android.net.NetworkCapabilities;
import android.telephony.CellInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.LocationApi;
import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.NetworkInfoProvider;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.device.CellIdentity2;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.qos.DisplayInfoRecord;
import com.tm.qos.ServiceStateSnapshot;
import com.tm.signal.NpPhysicalChannelConfig;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.transmission.ReportBuilder;

import java.util.ArrayList;
import java.util.List;

public class SignalSnapshotBuilder
{
    /**
     * The three phases differ only in the label used as the outer key of the built message, so PRE
     * wraps the whole body under "envPre".
     */
    public enum EnvironmentPhase
    {
        INIT("envInit"),
        PRE("envPre"),
        POST("envPost");

        private final String label;

        EnvironmentPhase(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }
    }

    @TargetApi(26)
    private static int getVerticalAccuracy(final Location location)
    {
        // Returns vertical accuracy truncated to whole meters, or -1 when the API level is below
        // 26 or the value is not positive; the SDK test runs first so getVerticalAccuracyMeters is
        // never called on older platforms. For example 3.7 gives 3 and 0 gives -1, which makes
        // buildLocation leave out "ac".
        return DeviceRuntime.getSdkVersion() >= 26 && (location.getVerticalAccuracyMeters() > 0)?(int) location.getVerticalAccuracyMeters():-1;
    }

    private static Message2 buildMessageBody(final long time, final SignalInfo signalInfo, final Location location)
    {
        // "tsM" holds the caller's time, while "ts" and "ert" record wall clock and elapsed
        // realtime at build time, so they differ when a caller passes an earlier time.
        final Message2 msg = new Message2().putInt("v", 1).putLong("tsM", time).putLong("ts", SystemInfo.getNowMillis()).putLong("ert", SystemInfo.getElapsedRealtime());

        // A single try covers every part, so an exception stops the remaining steps but keeps the
        // keys already written, and the partial message is still returned.
        try
        {
            final NetworkInfoProvider appOpsChecker = DeviceRuntime.getNetworkInfoProvider();

            msg.putMessage("aNwI", ReportBuilder.buildNetworkInfo(appOpsChecker.getActiveNetworkInfo()));

            msg.putInt("dsm", appOpsChecker.getRestrictBackgroundStatus().getValue());
            msg.putInt("mde", NetworkHelper.isMobileDataEnabled());

            // When the static provider reports multi-SIM, the two providers go under separate
            // "tmData" and "tmVoice" keys. Otherwise one "tm" entry is written. addRossData and
            // addDisplayInfo follow the same split.
            if (DeviceRuntime.getSignalProvider().isMultiSim())
            {
                msg.putMessage("tmData", buildTelephonyState(DeviceRuntime.getSignalProviderForData()));
                msg.putMessage("tmVoice", buildTelephonyState(DeviceRuntime.getSignalProviderForVoice()));
            }
            else
            {
                msg.putMessage("tm", buildTelephonyState(DeviceRuntime.getSignalProvider()));
            }

            // Signal info is merged only when its network state type is non-negative, and its keys
            // land at the top level of the body rather than under a sub-key.
            if ((signalInfo != null) && (signalInfo.getNetworkState().getType() >= 0))
            {
                msg.putAll(signalInfo.toMessage());
            }

            if (location != null)
            {
                msg.putMessage("loc", buildLocation(location));
            }

            // When present, the last message held by the MonitorManager instance is merged flat
            // into the body beside the other keys.
            final Message2 msgWifi = MonitorManager.getInstance().getLastMessage();

            if (msgWifi != null)
            {
                msg.putAll(msgWifi);
            }

            // Neighbouring cells are sent as a single delimited string rather than a list.
            msg.putString("cinfs", getCellInfoString());

            final Message2 nwcaps = buildNetworkCapabilities();

            if (nwcaps != null)
            {
                msg.putMessage("nwcaps", nwcaps);
            }

            // These helpers write directly into msg, and each checks for the core on its own.
            addRossData(msg);
            addDisplayInfo(msg);
            addPhysicalChannelConfig(msg);

            msg.putInt("apm", NetworkHelper.getAirplaneModeSetting());
            msg.putInt("dre", NetworkHelper.getDataRoamingState().getCode());
            msg.putInt("ws", DeviceRuntime.getWifiInfoProvider().getWifiStateCode());
        }
        catch (final Exception e)
        {
            MonitorManager.reportException(e);
        }

        return msg;
    }

    public static Message2 createMessage(final EnvironmentPhase phase)
    {
        return createMessageAt(phase, SystemInfo.getNowMillis());
    }

    /**
     * Signal info comes from the core only when one exists; otherwise null is passed and the body
     * gets no signal keys.
     */
    public static Message2 createMessageAt(final EnvironmentPhase phase, final long time)
    {
        SignalInfo signalInfo = null;

        if (MonitorManager.getCore() != null)
        {
            signalInfo = MonitorManager.getCore().getCurrentSignalInfo();
        }

        return buildMessage(phase, time, signalInfo, MonitorManager.getLastLocation());
    }

    public static Message2 createMessageWithSignal(final EnvironmentPhase phase, final long time, final SignalInfo signalInfo)
    {
        // The caller's signal info is used as given, even if null, while the location still comes
        // from MonitorManager.
        return buildMessage(phase, time, signalInfo, MonitorManager.getLastLocation());
    }


    public static Message2 buildMessage(final EnvironmentPhase phase, final long time, final SignalInfo signalInfo, final Location location)
    {
        // Refreshing first makes the telephony values read by the body current; this call sits
        // outside the body's try, so an exception here reaches the caller.
        DeviceRuntime.getSignalProvider().refresh();

        return new Message2().putMessage(phase.getLabel(), buildMessageBody(time, signalInfo, location));
    }

    /**
     * Produces country ("sC"), PLMN ("sO") and operator name ("sN") from the provider's connection
     * identity; buildTelephonyState merges these keys flat into its own message.
     */
    private static Message2 buildSimInfo(final TelephonyInfoProvider sp)
    {
        final Message2 msg = new Message2();
        final CellIdentity2 ci = NetworkHelper.getConnectionInfo(sp);

        msg.putString("sC", ci.getCountryCode());

        msg.putString("sO", ci.getPlmn());
        msg.putString("sN", (ci.getOperatorName().length() > 0) ? ci.getOperatorName() : "");

        return msg;
    }

    /**
     * Convenience method to return neighbouring cells as msg string
     */
    @NonNull
    private static String getCellInfoString()
    {
        // Each cell's toString is followed by "#", and all braces are then removed from the joined
        // text, so cells A and B give "A#B#" and no cells give an empty string.
        final TelephonyInfoProvider sp = DeviceRuntime.getSignalProvider();
        final StringBuilder sb = new StringBuilder();

        for (final CellInfo info : sp.getNeighbouringCells())
        {
            sb.append(info.toString());
            sb.append("#");
        }

        return sb.toString().replace("{", "").replace("}", "");
    }

    private static void addDisplayInfo(final Message2 msg)
    {
        // The current display info goes under "displayInfoData"; on multi-SIM the default display
        // info is also added under "displayInfoVoice". Each entry is written only when it is
        // non-null.
        if (MonitorManager.getCore() != null)
        {
            final TelephonyDisplayInfoHolder qosData = MonitorManager.getCore().getDisplayInfoHolder();

            DisplayInfoRecord ddiData = qosData.getCurrentDisplayInfo();

            if (ddiData != null)
            {
                msg.putElement("displayInfoData", ddiData);
            }

            if (DeviceRuntime.getSignalProvider().isMultiSim())
            {
                ddiData = qosData.getDefaultDisplayInfo();

                if (ddiData != null)
                {
                    msg.putElement("displayInfoVoice", ddiData);
                }
            }
        }
    }

    @TargetApi(23)
    @Nullable
    private static Message2 buildNetworkCapabilities()
    {
        // Returns null when the API level is below 23, no capabilities are available, or reading
        // them fails, so the body then omits "nwcaps". The "dl" and "ul" values are link
        // bandwidths in kbps.
        if (DeviceRuntime.getSdkVersion() >= 23)
        {
            final Message2 nwcaps = new Message2();
            final NetworkCapabilities capabilities = NetworkHelper.getNetworkCapabilities();

            if (capabilities != null)
            {
                try
                {
                    nwcaps.putInt("v", 1);
                    nwcaps.putLong("ts", SystemInfo.getNowMillis());
                    nwcaps.putInt("dl", capabilities.getLinkDownstreamBandwidthKbps());
                    nwcaps.putInt("ul", capabilities.getLinkUpstreamBandwidthKbps());

                    return nwcaps;
                }
                catch (final Exception e)
                {
                    MonitorManager.reportException(e);
                }
            }
        }

        return null;
    }

    private static Message2 buildLocation(@NonNull final Location location)
    {
        final Message2 loc = new Message2();

        try
        {
            loc.putInt("v", 2);

            final List<String> x = new ArrayList<>(2);

            // Coordinates are scaled by 1E6, truncated to int and written as hex strings,
            // longitude first. A longitude of 13.4 gives 13400000, which is "cc77c0"; negative
            // values come out as eight-digit two's complement hex.
            x.add(Integer.toHexString((int) (location.getLongitude() * 1E6)));
            x.add(Integer.toHexString((int) (location.getLatitude() * 1E6)));

            loc.putList("x", x);

            // The fix time is also sent as hex, in milliseconds.
            loc.putString("t", Long.toHexString(location.getTime()));

            final byte q = LocationApi.getQuality(location);

            loc.putInt("q", q);

            // The provider name is included only when the quality byte is 0.
            if (q == 0)
            {
                loc.putString("p", location.getProvider());
            }

            // Each optional field is written only when the Location reports it, and its value is
            // truncated to int.
            if (location.hasAccuracy())
            {
                loc.putInt("e", (int) location.getAccuracy());
            }

            if (location.hasAltitude())
            {
                loc.putInt("a", (int) location.getAltitude());
            }

            final int vAccu = getVerticalAccuracy(location);

            if (vAccu > -1)
            {
                loc.putInt("ac", vAccu);
            }

            if (location.hasSpeed())
            {
                loc.putInt("s", (int) location.getSpeed());
            }

            if (location.hasBearing())
            {
                loc.putInt("b", (int) location.getBearing());
            }
        }
        catch (final Exception e)
        {
            MonitorManager.reportException(e);
        }

        return loc;
    }

    private static Message2 buildTelephonyState(@Nullable final TelephonyInfoProvider sp)
    {
        final Message2 msg = new Message2();

        // A null provider yields an empty message without "v", so the caller still gets an entry
        // under its key.
        if (sp == null)
        {
            return msg;
        }

        try
        {
            msg.putInt("v", 1);
            msg.putInt("callState", sp.getCallState());

            msg.putInt("dataActy", sp.getDataActivity());
            msg.putInt("dataState", sp.getSignalLevel());
            msg.putInt("simState", sp.getSimStateCode());

            msg.putInt("roaming", NetworkHelper.isRoaming(sp) ? 1 : 0);
            msg.putInt("hasIccCard", sp.isSimReady() ? 1 : 0);

            msg.putString("nC", sp.getSimOperator());
            msg.putString("nO", sp.getSubscriberId());

            msg.putInt("nT", sp.getNetworkTypeCode());

            final String nN = sp.getNetworkName();

            // "nN" is left out for an empty network name, and "sid" is written only when
            // getDataState is non-negative.
            if (nN.length() > 0)
            {
                msg.putString("nN", nN);
            }

            if (sp.getDataState() > -1)
            {
                msg.putInt("sid", sp.getDataState());
            }

            // SIM identity and cell info keys are merged flat into this provider's message.
            msg.putAll(buildSimInfo(sp));

            msg.putBoolean("SimCA", sp.isVoiceCapable());

            msg.putAll(ReportBuilder.buildCellInfo(MonitorManager.getCellInfo(sp)));
        }
        catch (final Exception e)
        {
            MonitorManager.reportException(e);
        }

        return msg;
    }

    private static void addPhysicalChannelConfig(final Message2 msg)
    {
        if (MonitorManager.getCore() == null)
        {
            return;
        }

        final List<NpPhysicalChannelConfig> cellConfigs = MonitorManager.getCore().getPhysicalChannelTracker().getConfigs();

        // A null or empty list leaves out the key. Otherwise the configs are written as elements
        // under "physicalChannelConfig" with element key "e"; copying them into an ArrayList of
        // MessageListener compiles only because each config is a MessageListener.
        if (cellConfigs != null && !cellConfigs.isEmpty())
        {
            msg.putElements("physicalChannelConfig", "e", new ArrayList<MessageListener>(cellConfigs));
        }
    }

    private static void addRossData(final Message2 msg)
    {
        if (MonitorManager.getCore() != null)
        {
            ServiceStateSnapshot rossData = null;

            // On multi-SIM the data snapshot goes under "rossData" and the voice snapshot under
            // "rossVoice"; a single SIM gets only the data snapshot, under "ross". A null snapshot
            // is skipped.
            if (DeviceRuntime.getSignalProvider().isMultiSim())
            {
                //DATA
                rossData = MonitorManager.getCore().getServiceStateTracker().getDataSnapshot();

                if (rossData != null)
                {
                    msg.putElement("rossData", rossData);
                }

                //VOICE
                rossData = MonitorManager.getCore().getServiceStateTracker().getVoiceSnapshot();

                if (rossData != null)
                {
                    msg.putElement("rossVoice", rossData);
                }
            }
            else
            {
                rossData = MonitorManager.getCore().getServiceStateTracker().getDataSnapshot();

                if (rossData != null)
                {
                    msg.putElement("ross", rossData);
                }
            }
        }
    }
}
