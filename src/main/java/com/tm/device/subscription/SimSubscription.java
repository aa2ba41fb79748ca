/*
 * Holds one SIM subscription's identity and state: carrier and display names, country, MCC and
 * MNC, slot, subscription id, default voice and data flags, device and subscriber ids, and related
 * flags. Instances come from a TelephonyInfoProvider, from an Android SubscriptionInfo or from the
 * public constructor; when the factory's source is missing, the private constructor leaves every
 * field at its default. DualSimInfo fills the package-private fields after creation. equals and
 * hashCode cover the same sixteen fields, leaving out timestamp and networkOffloadEnabled;
 * describe and toJson turn the state into text.
 */
package com.tm.device.subscription;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.telephony.SubscriptionInfo;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.TelephonyInfoProvider;

import java.util.Objects;

/**
 * This class represent telephony carrier.
 */
public class SimSubscription {
    private String carrierName = "";
    private String displayName = "";
    private String countryIso = "";
    private int dataRoaming = -1;
    private int mcc = -1;
    private int mnc = -1;
    /**
     * Package-private so DualSimInfo can read the slot and ids and set the flags and identifiers
     * below.
     */
    int simSlotIndex =  -1;
    int subscriptionId = -1;
    boolean isDefaultVoice = false;
    boolean isDefaultData = false;
    String deviceId = "";
    String tac = "";
    /**
     * Set from SystemInfo.getNowMillis by both factories; stays -1 in an empty instance.
     */
    private long timestamp = -1L;
    /**
     * String representation for identifying this SIM
     */
    String simIdentifier = "";
    /**
     * String representation for identifying this SIM, without its last six characters
     */
    String simIdentifierRaw = "";

    private String iccId = "";
    private boolean embedded = false;
    /**
     * Written by DualSimInfo from the Wi-Fi provider's isNetworkOffloadEnabled; it appears in
     * toJson but not in equals.
     */
    boolean networkOffloadEnabled = false;

    /**
     * Reads the first three characters as the MCC, so "310260" gives 310; input shorter than four
     * characters or not numeric gives 0 rather than the -1 field default.
     */
    private static int parseMcc(final String mccMnc) {
        try {
            if (mccMnc != null && mccMnc.length() >= 4) {
                return Integer.parseInt(mccMnc.substring(0, 3));
            }
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    /**
     * Takes everything after the third character, so "310260" gives 260 and "3102" gives 2; like
     * parseMcc, it returns 0 on short or unparsable input.
     */
    private static int parseMnc(final String mccMnc) {
        try {
            if (mccMnc != null && mccMnc.length() >= 4) {
                return Integer.parseInt(mccMnc.substring(3));
            }
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }

    private SimSubscription() {

    }

    /**
     * Create a sim instance for the specified subscription and sim slot id.
     *
     * @param simSlotIndex Index of the SIM
     * @param subscriptionId Carrier subscription id
     * @return A new instance of this carrier.
     */
    public static SimSubscription forSubscription(final int simSlotIndex, final int subscriptionId) {
        // A null per-subscription provider yields an empty instance with -1 ids rather than null.
        TelephonyInfoProvider telephonyInfoProvider = DeviceRuntime.getSignalProvider().forSubscription(subscriptionId);
        // The arguments are positional: dataRoaming is fixed at -1, getNetworkOperator() fills the
        // displayName slot, embedded is false and iccId is empty.
        return telephonyInfoProvider != null ? new SimSubscription(SystemInfo.getNowMillis(),
                telephonyInfoProvider.getCarrierName().toString(),
                telephonyInfoProvider.getSimCountryIso(),
                -1,
                telephonyInfoProvider.getNetworkOperator(),
                parseMcc(telephonyInfoProvider.getSimMccMnc()),
                parseMnc(telephonyInfoProvider.getSimMccMnc()),
                simSlotIndex, subscriptionId, false, "")
                : new SimSubscription();
    }

    /**
     * Create a telephony carrier from the an instance of {@link SubscriptionInfo}
     *
     * @param subscriptionInfo {@link SubscriptionInfo} to obtain the data from.
     * @return Instance of {@link SimSubscription}
     */
    @SuppressLint("NewApi")
    @TargetApi(22)
    public static SimSubscription fromSubscriptionInfo(final SubscriptionInfo subscriptionInfo) {
        // Requires an SDK above 21 and non-null info; null carrier or display names become empty
        // strings, and isEmbedded is read only from SDK 28, giving false below that.
        return DeviceRuntime.getSdkVersion() > 21 && subscriptionInfo != null ? new SimSubscription(SystemInfo.getNowMillis(),
                subscriptionInfo.getCarrierName() == null ? "" :  subscriptionInfo.getCarrierName().toString(),
                subscriptionInfo.getCountryIso(),
                subscriptionInfo.getDataRoaming(),
                subscriptionInfo.getDisplayName() == null ? "" :subscriptionInfo.getDisplayName().toString(),
                subscriptionInfo.getMcc(), subscriptionInfo.getMnc(),
                subscriptionInfo.getSimSlotIndex(), subscriptionInfo.getSubscriptionId(),
                DeviceRuntime.getSdkVersion() >= 28 && subscriptionInfo.isEmbedded(), subscriptionInfo.getIccId())
                : new SimSubscription();
    }

    /**
     * Sets only the source fields; the default flags, ids, TAC and offload flag stay at their
     * defaults until DualSimInfo fills them.
     */
    public SimSubscription(final long timestamp, final String carrierName, final String countryIso, final int dataRoaming,
                     final String displayName,
                     final int mcc, final int mnc, final int simSlotIndex,
                     final int subscriptionId, final boolean embedded, final String iccId) {
        this.timestamp = timestamp;
        this.carrierName = carrierName;
        this.countryIso = countryIso;
        this.dataRoaming = dataRoaming;
        this.displayName = displayName;
        this.mcc = mcc;
        this.mnc = mnc;
        this.simSlotIndex = simSlotIndex;
        this.subscriptionId = subscriptionId;
        this.embedded = embedded;
        this.iccId = iccId;
    }

    /**
     * @return A description of this carrier.
     */
    @TargetApi(22)
    public String describe() {
        // A null carrier name is skipped, and braces inside the name become parentheses so they
        // cannot close the si{...} block early; for example, A{B} is written as cn{A(B)}.
        final StringBuilder sb = new StringBuilder(1024);
        sb.append("si{");
        if (carrierName != null) {
            sb.append("cn{").append(carrierName.replace("{", "(").replace("}", ")")).append("}");
        }
        sb.append("mcc{").append(mcc).append("}");
        sb.append("mnc{").append(mnc).append("}");
        sb.append("ssi{").append(simSlotIndex).append("}");
        sb.append("sid{").append(subscriptionId).append("}");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Generates the metadata field entry
     *
     * @param index Index used in the key of the entry
     */
    public String toJson(final int index) {
        // Nests every field, including timestamp and networkOffloadEnabled, under the key e plus
        // the index (e2 for index 2) and returns the serialized text.
        return new Message2().putMessage("e" + index, new Message2()
                .putInt("v",1)
                .putTime("ts", timestamp)
                .putString("cn", carrierName)
                .putString("dn", displayName)
                .putString("ci", countryIso)
                .putInt("dr", dataRoaming)
                .putInt("mcc", mcc)
                .putInt("mnc", mnc)
                .putInt("ssi", simSlotIndex)
                .putInt("sid", subscriptionId)
                .putBoolean("dv", isDefaultVoice)
                .putBoolean("dd", isDefaultData)
                .putString("devid", deviceId)
                .putString("tac", tac)
                .putString("siid", simIdentifier)
                .putString("siidr", simIdentifierRaw)
                .putBoolean("embd", embedded)
                .putBoolean("networkOffloadEnabled", networkOffloadEnabled))
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses an exact class check rather than instanceof, so a subclass instance never equals a
        // SimSubscription.
        if (o == null || SimSubscription.class != o.getClass()) return false;
        final SimSubscription that = (SimSubscription) o;
        // timestamp and networkOffloadEnabled are left out, so a rebuild at a new time still
        // compares equal in DualSimInfo.sameSubscriptions.
        return dataRoaming == that.dataRoaming &&
                mcc == that.mcc &&
                mnc == that.mnc &&
                simSlotIndex == that.simSlotIndex &&
                subscriptionId == that.subscriptionId &&
                isDefaultVoice == that.isDefaultVoice &&
                isDefaultData == that.isDefaultData &&
                embedded == that.embedded &&
                Objects.equals(carrierName, that.carrierName) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(countryIso, that.countryIso) &&
                Objects.equals(deviceId, that.deviceId) &&
                Objects.equals(tac, that.tac) &&
                Objects.equals(simIdentifier, that.simIdentifier) &&
                Objects.equals(simIdentifierRaw, that.simIdentifierRaw) &&
                Objects.equals(iccId, that.iccId);
    }

    public String getIccId() {
        return iccId;
    }

    public int getMcc() {
        return mcc;
    }

    @Override
    public int hashCode() {
        // Combines the same sixteen fields as equals with the multiply-by-31 scheme, counting null
        // strings as 0, so equal objects always hash alike.
        int result = carrierName != null ? carrierName.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (countryIso != null ? countryIso.hashCode() : 0);
        result = 31 * result + dataRoaming;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + simSlotIndex;
        result = 31 * result + subscriptionId;
        result = 31 * result + (isDefaultVoice ? 1 : 0);
        result = 31 * result + (isDefaultData ? 1 : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (tac != null ? tac.hashCode() : 0);
        result = 31 * result + (simIdentifier != null ? simIdentifier.hashCode() : 0);
        result = 31 * result + (simIdentifierRaw != null ? simIdentifierRaw.hashCode() : 0);
        result = 31 * result + (iccId != null ? iccId.hashCode() : 0);
        result = 31 * result + (embedded ? 1 : 0);
        return result;
    }

    public int getMnc() {
        return mnc;
    }

    public int getSimSlotIndex() {
        return simSlotIndex;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Package-private accessors read by ConnectionTypes and DualSimInfo.hasServiceDomain.
     */
    boolean isDefaultData() {
        return isDefaultData;
    }

    boolean isDefaultVoice() {
        return isDefaultVoice;
    }

    public String toMessage() {
        // Uses index 0, so every reported entry is keyed e0.
        return toJson(0);
    }
}
