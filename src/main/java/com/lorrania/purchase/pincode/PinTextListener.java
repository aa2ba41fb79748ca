/*
 * Receives the PIN text when it changes.
 */
package com.lorrania.purchase.pincode;

public interface PinTextListener {
    void onTextChanged(String pin);
}
