// Stand-in for React Native's DeviceEventManagerModule (react-android is not served): its JavaScript side, the device
// event emitter that native code sends events to.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
