/*
 * Callback pair for network availability, with a static no-op helper.
 */
package com.tm.observer;

public interface ConnectivityListener {
    void onAvailable();

    void onUnavailable();

    final class ConnectivityListenerDefaults {
        public static void noOp(ConnectivityListener connectivityListener) {
        }
    }
}
