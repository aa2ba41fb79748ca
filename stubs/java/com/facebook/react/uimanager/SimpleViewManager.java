// Stand-in for React Native's SimpleViewManager (react-android is not served): a view manager without a shadow node.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}
