// Stand-in for React Native's ViewManager (react-android is not served): makes the native view of a JavaScript
// component.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}
