/*
 * Holds a single instance created in the static initializer and hands it to AspectJ-woven code
 * through aspectOf. logTabSelected turns a tab-selection join point into a UI_CLICKS event through
 * SecLibCore.
 */
package com.ixvoza.lib.seclibng;

import com.google.android.material.tabs.TabLayout;
import com.ixvoza.lib.seclibng.comms.NameFormatter;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class MetricsAspect extends BaseMetricsAspect {

    private static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable error) {
            // To diagnose why instance creation failed
            initError = error;
        }
    }

    /**
     * Has no initializer, so the value assigned by the static block above is kept.
     */
    public static MetricsAspect instance;

    private static void createInstance() {
        instance = new MetricsAspect();
    }

    public static MetricsAspect getInstance() {
        // If the instance could not be created, a NoAspectBoundException is thrown
        if (instance == null) {
            throw new NoAspectBoundException("com.ixvoza.lib.seclibng.MetricsAspect", initError);
        }
        return instance;
    }

    public static MetricsAspect aspectOf() {
        return getInstance();
    }

    public void logTabSelected(JoinPoint joinPoint) {
        try {
            Object[] args = joinPoint.getArgs();
            // Only a first argument that is a TabLayout.Tab is tracked. Any failure, including an
            // empty argument array, is caught below and never reaches the caller.
            if (args[0] instanceof TabLayout.Tab) {
                TabLayout.Tab tab = (TabLayout.Tab) args[0];
                // The position is zero-based, so the first tab is reported as "Selected Tab 1".
                String tabName = "Selected Tab " + (tab.getPosition() + 1);
                String elementType = tab.getClass().getSimpleName();
                SecLibCore.getInstance().trackEvent(elementType, tabName, NameFormatter.formatName(joinPoint.getSignature().getDeclaringTypeName()), AnalyticsEvent.EventType.UI_CLICKS);
            }
        } catch (Exception exception) {
            ExceptionReporter.report(exception);
            SecLibLog.error("MetricAspect", "Exception in logMetricsAddOnTabSelectedListener " + exception.getMessage());
        }
    }
}
