/*
 * Declares access to one phone's IMS calling settings: TTY over VoLTE, Wi-Fi calling mode, Wi-Fi
 * calling while roaming, video, advanced calling and cross-SIM calling. It also registers
 * callbacks for registration and capability changes. createManager returns another provider of
 * this same type for a given Context and phone id.
 */
package com.tm.runtime.interfaces;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.RegistrationManager;

import java.util.concurrent.Executor;

/**
 * TargetApi only silences lint and does not guard calls. Every member needs API R, and
 * isCrossSimCallingEnabled needs S, so callers must check the SDK level first.
 */
public interface ImsRegistrationProvider {
    
    @TargetApi(Build.VERSION_CODES.R)
    boolean isTtyOverVolteEnabled();
    
    @TargetApi(Build.VERSION_CODES.R)
    int getVoWiFiModeSetting();
    
    /**
     * Returns a new provider bound to the given phone id, not this one.
     */
    @TargetApi(Build.VERSION_CODES.R)
    ImsRegistrationProvider createManager(Context context, int phoneId);
    
    @TargetApi(Build.VERSION_CODES.R)
    boolean isVoWiFiRoamingSettingEnabled();
    
    @TargetApi(Build.VERSION_CODES.R)
    boolean isVtSettingEnabled();
    
    @TargetApi(Build.VERSION_CODES.R)
    boolean isAdvancedCallingSettingEnabled();
    
    @TargetApi(Build.VERSION_CODES.R)
    boolean isVoWiFiSettingEnabled();
    
    @TargetApi(Build.VERSION_CODES.S)
    boolean isCrossSimCallingEnabled();
    
    /**
     * The Executor decides which thread runs the callback, and the same callback object must be
     * passed to unregisterRegistrationCallback to stop delivery.
     */
    @TargetApi(Build.VERSION_CODES.R)
    void registerRegistrationCallback(Executor executor, RegistrationManager.RegistrationCallback callback);
    
    @TargetApi(Build.VERSION_CODES.R)
    void unregisterRegistrationCallback(RegistrationManager.RegistrationCallback callback);
    
    /**
     * Pairs with unregisterCapabilityCallback, which needs the same callback instance.
     */
    @TargetApi(Build.VERSION_CODES.R)
    void registerCapabilityCallback(Executor executor, ImsMmTelManager.CapabilityCallback callback);
    
    @TargetApi(Build.VERSION_CODES.R)
    void unregisterCapabilityCallback(ImsMmTelManager.CapabilityCallback callback);
}
