// Stand-in for React Native's ReactContext (react-android is not served). There is no JavaScript engine here:
// getJSModule hands out a proxy that records each call (module, method, arguments) in order, which the host reads back
// through getJSCalls, and the context knows the activity the host resumed.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<String> jsCalls = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    synchronized (jsCalls) {
                        jsCalls.add(jsInterface.getSimpleName() + "." + method.getName()
                                + (args == null ? "[]" : Arrays.toString(args)));
                    }
                    return null;
                });
    }

    /** The calls made on JavaScript modules so far, oldest first (the stand-in's view of what JavaScript got). */
    public List<String> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
