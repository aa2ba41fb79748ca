package com.tm.runtime.interfaces;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.data.NetworkSlicingConfig;

import androidx.annotation.RequiresApi;

import com.network.apis.NetworkHelper;
import com.tm.cell.CellSnapshot2;
import com.tm.qos.ServiceStateSnapshot;

import java.util.List;

/**
 * Declares the telephony reads the runtime depends on: carrier, operator and SIM identifiers,
 * device ids, cell and service state, signal, data and call state, roaming and network slicing. It
 * also declares listener registration and subscription-scoped copies. RoamingDetector hands an
 * instance of it to NetworkHelper to read the connection MCC and cell identity, and reads
 * isSlicingConfigSupported directly.
 */
public interface TelephonyInfoProvider {
    
    CharSequence getCarrierName();
    
    String getMultiSimConfiguration();
    
    String getNetworkOperator();
    
    String getTypeAllocationCode();
    
    String getSubscriberId();
    
    String getDeviceSoftwareVersion();
    
    CellSnapshot2 getCellLocation();
    
    /**
     * RoamingDetector treats true as enough to set ROAMING without comparing MCCs.
     */
    boolean isSlicingConfigSupported();
    
    String getMccMnc();
    
    int getCallState();
    
    /**
     * Takes a SIM slot index, as getDeviceIdForSlot does.
     */
    String getTypeAllocationCodeForSlot(int slot);
    
    String getNetworkName();
    
    String getSimMccMnc();
    
    int getPhoneType();
    
    int getSignalLevel();
    
    int getDataState();
    
    boolean isDataEnabled();
    
    /**
     * Events is a bitmask of PhoneStateListener event flags.
     */
    void listenPhoneState(PhoneStateListener listener, int events);
    
    /**
     * Returns a provider scoped to one subscription id, leaving this one unchanged.
     */
    @TargetApi(Build.VERSION_CODES.N)
    TelephonyInfoProvider forSubscription(int subId);
    
    int getSimStateCode();
    
    int getNetworkTypeCode();
    
    List<CellInfo> getAllCellInfo();
    
    boolean isMultiSim();
    
    boolean isVoiceCapable();
    
    void requestCellUpdate();
    
    int getDataActivity();
    
    boolean isSimReady();
    
    String getSimOperator();
    
    String getSubscriberIdForSubscription(int slot);
    
    String getDeviceIdForSlot(int sim);
    
    String getSimCountryIso();
    
    /**
     * TargetApi only silences lint, so callers must check for API S before calling.
     */
    @TargetApi(Build.VERSION_CODES.S)
    boolean isNetworkRoaming();
    
    List<CellInfo> getNeighbouringCells();
    
    void refresh();
    
    String getDeviceId();
    
    void setOperator(String selectedOperator);
    
    /**
     * Registration for API S and later, while listenPhoneState serves older levels. Pass the same
     * instance to unregisterTelephonyCallback.
     */
    @TargetApi(Build.VERSION_CODES.S)
    void registerTelephonyCallback(TelephonyCallback listener);
    
    @TargetApi(Build.VERSION_CODES.S)
    void unregisterTelephonyCallback(TelephonyCallback listener);
    
    /**
     * Returns the data roaming setting as NetworkHelper.RoamingState. Needs API Q.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    NetworkHelper.RoamingState getDataRoamingState();
    
    ServiceStateSnapshot getServiceState();
    
    @TargetApi(Build.VERSION_CODES.S)
    NetworkSlicingConfig getNetworkSlicingConfig();
    
    /**
     * Receives cell info updates as a list, which may be empty.
     */
    interface CellInfoListener {
        void onCellInfoChanged(List<? extends CellInfo> cellInfo);
    }
}
