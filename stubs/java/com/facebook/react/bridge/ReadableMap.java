// Stand-in for React Native's ReadableMap (react-android is not served): a map of JavaScript values.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
