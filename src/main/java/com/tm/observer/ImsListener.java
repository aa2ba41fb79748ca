/*
 * Callbacks for IMS state, failed calls with a platform reason, and registration changes, each
 * carrying the radio technology.
 */
package com.tm.observer;

import android.telephony.ims.ImsReasonInfo;

public interface ImsListener {

    void onStateChanged(int SS, int radioTech, int MMTelFeature);

    void onCallFailed(ImsReasonInfo imsErrorInfo, int radioTech);

    void onRegistrationChanged(int state, String imsRegFeatureTag, int radioTech);
}
