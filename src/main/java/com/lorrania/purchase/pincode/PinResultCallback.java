/*
 * Receives a PIN verification verdict with a message, or the error raised.
 */
package com.lorrania.purchase.pincode;

public interface PinResultCallback {
    void onResult(boolean verified, String message);
    void onFailure(Throwable throwable);
}
