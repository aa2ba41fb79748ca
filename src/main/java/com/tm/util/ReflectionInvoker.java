/*
 * Looks up and calls methods by name on a fixed class through reflection, and remembers names
 * whose lookup failed so later lookups skip reflection.
 */
package com.tm.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;

import java.lang.reflect.Method;
import java.util.HashSet;

public class ReflectionInvoker {
    private Object target;
    private Class targetClass;

    /**
     * Keyed by method name alone, so a name that is missing for one parameter list is treated as
     * missing for every parameter list.
     */
    private final HashSet<String> missingMethods = new HashSet<>();

    public ReflectionInvoker(@NonNull Object target, @NonNull Class targetClass) {
        this.target = target;
        this.targetClass = targetClass;
    }

    /**
     * Returns a fresh Object when the method is not found or the call throws; the exception is
     * reported, not rethrown. The method is invoked with no arguments.
     */
    private Object invokeMethod(String methodName, Class[] parameters, Object target) {
        Object result = new Object();
        try {
            Method method = findMethod(methodName, parameters);

            if (method != null) {
                method.setAccessible(true);
                result = method.invoke(target);
            }
        } catch (Exception e ) {
            MonitorManager.reportException(e);
        }

        return result;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Calls the method on the target given here, not on the one passed to the constructor.
     */
    public Object invoke(String methodName, Object target) {
        return invokeMethod(methodName, new Class[0], target);
    }

    /**
     * getDeclaredMethod sees only methods declared on targetClass itself, not inherited ones. Null
     * means the method was not found now or in an earlier lookup.
     */
    @Nullable
    public Method findMethod(String methodName, Class[] parameters) {
        Method method = null;

        if (!missingMethods.contains(methodName)) {
            try {
                method = targetClass.getDeclaredMethod(methodName, parameters);
                ErrorLogger.debug("NP.Reflection", "method >>" + methodName + "<< available");
            } catch (NoSuchMethodException e) {
                missingMethods.add(methodName);
                ErrorLogger.debug("NP.Reflection", "getMethod() failed with method name: " + methodName);
                ErrorLogger.debug("NP.Reflection", e.toString());
            }
        } else {
            ErrorLogger.debug("NP.Reflection", "HashSet for NoSuchMethodException contains method name: " + methodName);
        }

        return method;
    }
}
