/*
 * Callback contract that receives a message center module so an implementer can configure it.
 */
package com.ixvoza.mCare.react;

import com.ixvoza.mCare.react.nativemodules.RNMessageCenterModule;

public interface RNMessageCenterCallback {
    void configure(RNMessageCenterModule screen);
}
