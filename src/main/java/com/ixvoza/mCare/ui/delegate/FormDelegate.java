/*
 * Callbacks for toggling enabled state and receiving name, surname and phone.
 */
package com.ixvoza.mCare.ui.delegate;

public interface FormDelegate {
    void setEnabled(boolean enabled);

    void onFormSubmitted(String name, String surname, String mobilePhoneNumber);
}
