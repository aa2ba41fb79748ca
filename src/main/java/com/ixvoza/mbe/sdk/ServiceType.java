/*
 * Names a push source; register and onNewToken branch on it.
 */
package com.ixvoza.mbe.sdk;

public enum ServiceType {
    UNKNOWN,
    FIREBASE,
    PUSH_KIT
}
