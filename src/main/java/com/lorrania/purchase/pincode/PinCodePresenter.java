/*
 * Declares the PIN operations: requesting and verifying a PIN, registering text and result
 * listeners, and exposing the timer controller and the current code.
 */
package com.lorrania.purchase.pincode;

public interface PinCodePresenter {

    void requestPin(PinCallback pinCallback);

    void verifyPin(String pin, PinResultCallback callback);

    void setTextListener(PinTextListener textListener);

    void setCallback(PinCallback callback);

    PinTimerController getTimerController();

    String getPinCode();
}
