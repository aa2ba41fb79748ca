// Stand-in for React Native's ReactRootView (react-android is not served): the view a JavaScript component is shown
// in. Starting it builds the instance manager's context and runs the component through AppRegistry with the initial
// props (what JavaScript got is in the context's JS calls); it draws nothing, since no bundle runs.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;

import java.util.HashMap;
import java.util.Map;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        reactInstanceManager.createReactContextInBackground();
        Map<String, Object> props = new HashMap<>();
        if (initialProperties != null) {
            for (String key : initialProperties.keySet()) {
                props.put(key, initialProperties.get(key));
            }
        }
        WritableMap appParameters = Arguments.createMap();
        appParameters.putDouble("rootTag", getId());
        appParameters.putMap("initialProps", Arguments.makeNativeMap(props));
        reactInstanceManager.getCurrentReactContext().getJSModule(AppRegistry.class)
                .runApplication(moduleName, appParameters);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null && jsModuleName != null) {
            ReactContext context = reactInstanceManager.getCurrentReactContext();
            context.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(getId());
        }
        jsModuleName = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
