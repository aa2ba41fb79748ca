// Stand-in for React Native's AppRegistry (react-android is not served): the JavaScript module that runs a
// registered component with its initial props.
package com.facebook.react.modules.appregistry;

import com.facebook.react.bridge.WritableMap;

public interface AppRegistry {
    void runApplication(String appKey, WritableMap appParameters);

    void unmountApplicationComponentAtRootTag(int rootTag);
}
