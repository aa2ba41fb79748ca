// Stand-in for React Native's DefaultHardwareBackBtnHandler (react-android is not served): handles a back press that
// JavaScript did not take.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
