package com.huawei.hms.nearby.wifishare;

import android.os.IInterface;

/**
 * Callback the nearby service reports Wi-Fi sharing events to.
 */
public interface IWifiShareCallback extends IInterface {
}
