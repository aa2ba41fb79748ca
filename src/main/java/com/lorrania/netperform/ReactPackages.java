/*
 * Supplies the React Native packages for the component and a theme name for a dark flag.
 * getPackages builds a new ArrayList of nine new package instances on every call. Callers can
 * therefore change the result without affecting later calls.
 */
package com.lorrania.netperform;

import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactPackage;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Provides the React Native packages used by the component.
 */
public final class ReactPackages {

    public static final ArrayList<ReactPackage> getPackages() {
        // No package object is shared between two returned lists, because each call constructs
        // fresh instances.
        return CollectionsKt.arrayListOf(
                new com.facebook.react.shell.MainReactPackage(),
                new VFGNetPerformPackage(),
                new com.reactnativecommunity.asyncstorage.AsyncStoragePackage(),
                new com.reactnativecommunity.netinfo.NetInfoPackage(),
                new MapsPackage(),
                new com.reactnativecommunity.geolocation.GeolocationPackage(),
                new com.zoontek.rnpermissions.RNPermissionsPackage(),
                new com.BV.LinearGradient.LinearGradientPackage(),
                new com.airbnb.android.react.lottie.LottiePackage()
        );
    }

    public static final String themeName(boolean dark) {
        // True maps to "dark" and false to "light"; there is no third value.
        return dark ? "dark" : "light";
    }
}
