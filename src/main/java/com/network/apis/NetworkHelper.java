/*
 * Answers questions about the device's current connectivity. It combines the runtime's
 * network-info, telephony and Wi-Fi providers, global system settings and monitoring state.
 * Several checks read the active NetworkInfo fresh on each call and turn exceptions into false or
 * an UNKNOWN result, reporting some of those exceptions to the monitor. getNetworkType merges the
 * telephony code, the active network subtype and the NR state into one NetworkTypeInfo.
 * getConnectionInfo keeps a SIM operator record persisted in preferences in step with the live
 * one.
 */
package com.network.apis;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_MOBILE_DUN;
import static android.net.ConnectivityManager.TYPE_MOBILE_HIPRI;
import static android.net.ConnectivityManager.TYPE_MOBILE_MMS;
import static android.net.ConnectivityManager.TYPE_MOBILE_SUPL;
import static android.net.ConnectivityManager.TYPE_WIFI;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.android.NetworkTypeInfo;
import com.network.android.NetworkTypes;
import com.tm.device.CellIdentity2;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.qos.ServiceStateSnapshot;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.NetworkInfoProvider;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.util.PermissionChecker;

/**
 * Helper with network methods over tm-runtime impl
 */
public class NetworkHelper {
    /**
     * Roaming State
     */
    public static enum RoamingState {
        /**
         * -1 is passed as the default when the data roaming setting is read, so an absent setting
         * maps to UNKNOWN.
         */
        UNKNOWN(-1), DISABLED(0), ENABLED(1);

        private final int code;

        RoamingState(int code) {
            this.code = code;
        }

        /**
         * Any code other than 0 or 1, such as -1 or 2, gives UNKNOWN.
         */
        public static RoamingState fromCode(int code) {
            switch (code) {
                default:
                    return UNKNOWN;
                case 0:
                    return DISABLED;
                case 1:
                    return ENABLED;
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Settings.Global.getInt returns defaultVal when the key is missing or its value is not an
     * integer.
     */
    private static int getSettingInt(Context ctx, String key, int defaultVal) {
        return Settings.Global.getInt(ctx.getContentResolver(), key, defaultVal);

    }

    /**
     * Builds a NETWORK-type identity. With a null provider, an empty identity of that type is
     * returned rather than null.
     */
    public static CellIdentity2 createNetworkInfo(TelephonyInfoProvider ts) {
        CellIdentity2 netinfo = new CellIdentity2(CellIdentity2.SubscriptionType.NETWORK);
        if (ts != null) {
            netinfo.setOperator(ts.getNetworkOperator())
                    .setOperatorName(ts.getNetworkName())
                    .setCountryCode(ts.getSimOperator());

        }
        return netinfo;
    }

    @NonNull
    private static CellIdentity2 createSimInfo(TelephonyInfoProvider ts) {
        CellIdentity2 simiInfo = new CellIdentity2(CellIdentity2.SubscriptionType.SIM);
        if (ts != null) {
            simiInfo.setOperator(ts.getSimMccMnc())
                    .setOperatorName(ts.getNetworkOperator())
                    .setCountryCode(ts.getSimCountryIso());
        }
        return simiInfo;
    }

    @NonNull
    private static CellIdentity2 createSimConnectionInfo() {
        CellIdentity2 simiInfo = new CellIdentity2(CellIdentity2.SubscriptionType.SIM);
        ServiceStateSnapshot qs = MonitorManager.getInstance().getQosInfo();
        if (qs != null) {
            simiInfo.setOperator(qs.getOperatorCode())
                    .setOperatorName(qs.getOperatorName());
        }
        return simiInfo;
    }

    /**
     * True when not roaming, or when messages may be uploaded in roaming.
     */
    private static boolean isDataAllowed() {
        // Short-circuits, so the permission provider is consulted only while roaming.
        return !isRoamingNow() || MonitorManager.getPermissionProvider().isRoamingMessageUpload();
    }

    /**
     * Checks whether the active network is a mobile one.
     *
     * @param connected Whether we require to have connected status.
     * @return True when a mobile network is active, false otherwise
     */
    public static boolean isActiveNetworkMobile(boolean connected) {
        // Any exception from the provider ends in false without being reported.
        try {
            final NetworkInfo ni = DeviceRuntime.getNetworkInfoProvider().getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }

            // With connected set to false, an active network that is not yet connected also counts
            // as mobile.
            if (connected && !ni.isConnected()) {
                return false;
            }

            int type = ni.getType();
            // All five mobile connection types count here, including the MMS, SUPL, DUN and HIPRI
            // variants.
            return type == TYPE_MOBILE || type == TYPE_MOBILE_MMS
                    || type == TYPE_MOBILE_SUPL || type == TYPE_MOBILE_DUN
                    || type == TYPE_MOBILE_HIPRI;

        } catch (final Exception e) {
        }

        return false;
    }

    /**
     * @return current airplane mode status
     */
    public static int getAirplaneModeSetting() {
        // Returns -1 when the setting is absent or cannot be read as an integer.
        return getSettingInt(MonitorManager.getContext(), Settings.Global.AIRPLANE_MODE_ON, -1);
    }

    /**
     * @return the SIM operator info. The cached info is replaced when the current one differs;
     * when the SIM info is not valid, the info of the current connection is used.
     */
    @NonNull
    public static CellIdentity2 getConnectionInfo(TelephonyInfoProvider ti) {
        // The cached record from preferences; it is compared with the live record below and
        // replaced when they differ.
        final CellIdentity2 sim = AppPrefs.getSimOperatorInfo();
        CellIdentity2 simi = createSimInfo(ti);

        // When the telephony provider yields no valid SIM data, the operator code and name come
        // from the service state snapshot instead.
        if (!simi.isValid()) {
            simi = createSimConnectionInfo();
        }

        // The live record is persisted and returned only when it differs from the cached one.
        // Repeated calls with an unchanged SIM return the stored instance and do not write
        // preferences.
        if (!sim.equals(simi)) {
            AppPrefs.setSimOperatorInfo(simi);
            return simi;
        }
        return sim;
    }

    /**
     * Returns gateway for IP address of current network
     */
    public static String getGatewayAddress() {
        StringBuilder strValue = new StringBuilder();

        DhcpInfo dhcpInfo = DeviceRuntime.getWifiInfoProvider().getDhcpInfo();

        if (dhcpInfo != null) {
            // The gateway int holds the IPv4 bytes lowest first, and each shift reads the next
            // octet, so 0x0101A8C0 gives 192.168.1.1. The & 0xFF also drops the sign bits that >>
            // copies in when the top octet is 128 or more. The result is an empty string when no
            // DHCP info exists.
            int localGateway = dhcpInfo.gateway;
            strValue.append(localGateway & 0xFF).append(".").append((localGateway >> 8) & 0xFF).append(".")
                    .append((localGateway >> 16) & 0xFF).append(".").append((localGateway >> 24) & 0xFF);
        }
        return strValue.toString();
    }

    public static boolean isRoaming(TelephonyInfoProvider ti) {
        return MonitorManager.getInstance().getRoamingTracker().isRoaming(ti);
    }

    public static boolean isMobileConnected() {
        return isActiveNetworkMobile(true);
    }

    /**
     * Passes the runtime signal provider to the roaming tracker as the telephony source.
     */
    public static boolean isRoamingNow() {
        return isRoaming(DeviceRuntime.getSignalProvider());
    }

    /**
     * @return current roaming state.
     */
    public static RoamingState getDataRoamingState() {
        Context ctx = MonitorManager.getContext();

        // From SDK 29 the signal provider decides. Below that, the global DATA_ROAMING setting is
        // read, and an absent setting maps to UNKNOWN.
        if (DeviceRuntime.isAtLeastSdk(29)) {
            return DeviceRuntime.getSignalProvider().getDataRoamingState();
        }
        return RoamingState.fromCode(getSettingInt(ctx, Settings.Global.DATA_ROAMING, RoamingState.UNKNOWN.getCode()));
    }

    /**
     * @return the state of mobile data (1 enabled, 0 disabled) on sdk26 and above,
     * otherwise the value reported by the network info provider.
     */
    public static int isMobileDataEnabled() {
        // From SDK 26 the boolean becomes 1 or 0. Older versions return the provider's own value
        // unchanged.
        if (DeviceRuntime.getSdkVersion() >= 26) {
            return DeviceRuntime.getSignalProvider().isDataEnabled() ? 1 : 0;
        }

        return DeviceRuntime.getNetworkInfoProvider().getMobileDataEnabled();
    }

    /**
     * @return preferred network mode setting, -1 when not set
     */
    public static int getPreferredNetworkMode() {
        // Reads the setting by its literal key and returns -1 when it is absent.
        return getSettingInt(MonitorManager.getContext(), "preferred_network_mode", -1);
    }

    /**
     * @return subtype of the active mobile network, 0 otherwise.
     */
    public static int getMobileSubtype() {
        try {
            final NetworkInfo ni = DeviceRuntime.getNetworkInfoProvider().getActiveNetworkInfo();
            // Only plain TYPE_MOBILE qualifies, so an active MMS or HIPRI connection also returns
            // 0.
            if (ni != null && ni.getType() == TYPE_MOBILE) {
                return ni.getSubtype();
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        return NetworkTypes.NetworkType.UNKNOWN.getCode();
    }

    /**
     * @return the current type of network reported by the telephony provider.
     */
    public static int getNetworkTypeCode() {
        return DeviceRuntime.getSignalProvider().getNetworkTypeCode();
    }

    /**
     * @return Current network type info object.
     */
    public static NetworkTypeInfo getNetworkType() {
        // Starts at 0 so that, if an exception is thrown before type is reassigned, the UNKNOWN
        // record is returned.
        int type = NetworkTypes.NetworkType.UNKNOWN.getCode();

        try {
            type = getNetworkTypeCode();

            // A telephony code of 0 falls back to the active network's subtype. That subtype is
            // also 0 when the active network is not plain mobile.
            if (type == NetworkTypes.NetworkType.UNKNOWN.getCode()) {
                type = getMobileSubtype();
            }

            // LTE with a connected or unrestricted NR state is reported as NR
            final ServiceStateSnapshot.NrState dataNrState = DeviceRuntime.getSignalProvider().getServiceState().getNrState();
            // Example: type 13 with NR state CONNECTED returns the NR record (code 20, CLASS_5G)
            // with subtype 13, so getSubtype still shows the LTE origin.
            if (
                    (type == NetworkTypes.NetworkType.LTE.getCode() || type == NetworkTypes.NetworkType.LTE_CA.getCode())
                            && (dataNrState == ServiceStateSnapshot.NrState.CONNECTED || dataNrState == ServiceStateSnapshot.NrState.NOT_RESTRICTED)) {

                return NetworkTypes.getCellInfo(NetworkTypes.NetworkType.NR.getCode()).withSubtype(type);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

        // Reached when no NR override applies or after an exception was reported; type then holds
        // the last value assigned to it.
        return NetworkTypes.getCellInfo(type);
    }

    public static CellIdentity2 getConnectionInfo() {
        return getConnectionInfo(DeviceRuntime.getSignalProvider());
    }

    public static CellIdentity2 getCurrentConnectionInfo() {
        return createNetworkInfo(DeviceRuntime.getSignalProvider());
    }

    public static boolean isWifiActive() {
        try {
            final NetworkInfo ni = DeviceRuntime.getNetworkInfoProvider().getActiveNetworkInfo();

            // An analysis in progress blocks a true result only while the screen is off; with the
            // screen on it is ignored.
            boolean analyzing = MonitorManager.getCore() != null && MonitorManager.getCore().isAnalyzing();
            if (analyzing && MonitorManager.getInstance().getDeviceState().isScreenOn()) {
                analyzing = false;
            }
            // The doze state matters only in the second branch below.
            final boolean deviceIdle = PermissionChecker.isDozeActive();

            // A connected Wi-Fi network is enough. Any other connected network also yields true
            // when data is allowed under the roaming rule and the device is not dozing.
            if (ni != null && ni.isConnected()) {
                if ((ni.getType() == TYPE_WIFI) && !analyzing) {
                    return true;
                } else if (isDataAllowed() && !analyzing && !deviceIdle) {
                    return true;
                }
            }
        } catch (final Exception e) {
            MonitorManager.reportException(e);
        }

        return false;
    }

    public static boolean isWifiConnected() {
        try {
            final NetworkInfo ni = DeviceRuntime.getNetworkInfoProvider().getActiveNetworkInfo();
            // Requires the active network itself to be Wi-Fi and connected. Exceptions give false
            // without being reported.
            return ni != null && ni.getType() == TYPE_WIFI && ni.isConnected();
        } catch (final Exception e) {
        }
        return false;

    }

    public static boolean isNetworkConnected() {
        try {
            final NetworkInfo ni = DeviceRuntime.getNetworkInfoProvider().getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (final Exception e) {
            MonitorManager.reportException(e);
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    public static NetworkCapabilities getNetworkCapabilities() {
        // Versions before M return null without querying the provider.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.M) {
            return null;
        }

        final NetworkInfoProvider connectivityManager = DeviceRuntime.getNetworkInfoProvider();
        final Network current = DeviceRuntime.getNetworkInfoProvider().getActiveNetwork();
        // Also returns null when there is no active network.
        return current != null ? connectivityManager.getNetworkCapabilities(current) : null;
    }

}
