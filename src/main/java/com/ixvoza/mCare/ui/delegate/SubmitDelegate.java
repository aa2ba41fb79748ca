/*
 * Receives email, phone, language and a boxed marketing flag that may be null.
 */
package com.ixvoza.mCare.ui.delegate;

public interface SubmitDelegate {

    void onSubmit(String email, String mobilePhone, String language, Boolean marketing);
}
