/*
 * Receives a validity verdict, or an error message instead.
 */
package com.lorrania.purchase.pincode;

public interface PinValidationListener {
    void onResult(boolean valid);
    void onError(String message);
}
