// Stand-in for React Native's ReactInstanceManager (react-android is not served). It has no JavaScript engine and
// loads no bundle: it does the host's part that native code sees. It builds the context, asks every package for its
// native modules (by name), follows the host activity's lifecycle, and lets its caller (the stand-in's JavaScript
// side) call a module's @ReactMethod with JavaScript values: numbers as Double, maps and lists as readable maps and
// arrays, Callback and Promise as they are.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactInstanceManagerBuilder settings;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private ReactApplicationContext reactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private LifecycleState lifecycleState;

    ReactInstanceManager(ReactInstanceManagerBuilder settings) {
        this.settings = settings;
        this.currentActivity = settings.currentActivity;
        this.lifecycleState = settings.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Builds the context and the packages' modules once (real React Native does it in the background). */
    public void createReactContextInBackground() {
        if (reactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(settings.application);
        context.setCurrentActivity(currentActivity);
        for (ReactPackage reactPackage : settings.packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        reactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public List<ReactPackage> getPackages() {
        return new java.util.ArrayList<>(settings.packages);
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /**
     * What JavaScript does when it calls NativeModules.<module>.<method>(args); answers what a synchronous method
     * returns (null for the others).
     */
    public Object callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterTypes().length == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = toNative(args[i], types[i]);
                }
                try {
                    return method.invoke(module, values);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }

    @SuppressWarnings("unchecked")
    private static Object toNative(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                // as React Native's bridge, which takes no long argument
                throw new RuntimeException("Got unknown argument class: " + type.getSimpleName());
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            return number.doubleValue();
        }
        if (value instanceof Map && type == ReadableMap.class) {
            return Arguments.makeNativeMap((Map<String, ?>) value);
        }
        if (value instanceof List && type == ReadableArray.class) {
            return Arguments.fromList((List<?>) value);
        }
        return value;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        if (reactContext != null) {
            reactContext.setCurrentActivity(activity);
        }
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
            if (reactContext != null) {
                reactContext.setCurrentActivity(null);
            }
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /** No JavaScript takes the press here, so it goes to the host's default handler. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    /** No module of this app listens for activity results, so there is nothing to hand on. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChange(boolean hasFocus) {
    }
}
