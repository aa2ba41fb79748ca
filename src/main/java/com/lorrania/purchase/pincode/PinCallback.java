/*
 * Reports that a PIN request succeeded, or the error that stopped it.
 */
package com.lorrania.purchase.pincode;

public interface PinCallback {
    void onSuccess();
    void onFailure(Throwable throwable);
}
