package com.ixvoza.lib.seclibng;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.lib.seclibng.comms.NameFormatter;

import org.aspectj.lang.JoinPoint;

/**
 * Turns the join points that the woven app code hands over into UI_CLICKS events: the clicked
 * element, its text and the page (the class whose method ran).
 */
public abstract class BaseMetricsAspect {

    public void trackClick(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        String element = "NA";
        String description = "Clicked";
        String page = pageName(joinPoint);
        if (args.length > 0 && args[0] instanceof View) {
            View view = (View) args[0];
            if (view.getContext() instanceof Activity) {
                // the screen the view is on
                page = NameFormatter.formatName(view.getContext().getClass().getName());
            }
            element = view.getClass().getSimpleName();
            if (view.getId() != View.NO_ID) {
                try {
                    element = view.getResources().getResourceEntryName(view.getId());
                } catch (Resources.NotFoundException ignored) {
                    // a generated id: the view's class names it
                }
            }
            if (view instanceof TextView) {
                description = String.valueOf(((TextView) view).getText());
            }
        } else if (args.length > 1 && args[1] instanceof Integer) {
            // a dialog's button: DialogInterface.OnClickListener.onClick(dialog, which)
            element = "Dialog button " + args[1];
        }
        SecLibCore.getInstance().trackEvent(element, description, page, AnalyticsEvent.EventType.UI_CLICKS);
    }

    public void beforeOnClick(JoinPoint joinPoint) {
        trackClick(joinPoint);
    }

    public void logClick(JoinPoint joinPoint) {
        trackClick(joinPoint);
    }

    public void logJoinPoint(JoinPoint joinPoint) {
        trackClick(joinPoint);
    }

    public void trackDialogClick(JoinPoint joinPoint) {
        trackClick(joinPoint);
    }

    public void beforeMethodExecution(JoinPoint joinPoint) {
        trackClick(joinPoint);
    }

    /**
     * Any other woven method: the event names the method that ran.
     */
    public void onMethodExecution(JoinPoint joinPoint) {
        SecLibCore.getInstance().trackEvent(joinPoint.getSignature().getName(), "Method executed", pageName(joinPoint), AnalyticsEvent.EventType.UI_CLICKS);
    }

    static String pageName(JoinPoint joinPoint) {
        return NameFormatter.formatName(joinPoint.getSignature().getDeclaringTypeName());
    }
}
