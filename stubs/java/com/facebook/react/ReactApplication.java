// Stand-in for React Native's ReactApplication (react-android is not served): an application that holds a
// ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
