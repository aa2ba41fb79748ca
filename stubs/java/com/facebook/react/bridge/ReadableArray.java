// Stand-in for React Native's ReadableArray (react-android is not served): an array of JavaScript values.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    ArrayList<Object> toArrayList();
}
