/*
 * Forwards a view click to a shared handler together with a fixed integer position, after
 * reporting the click to MetricsAspect. The static join point is built once when the class loads;
 * each click wraps it, this instance and the clicked view into a JoinPoint for the aspect's
 * beforeOnClick hook.
 */
package com.ixvoza.mCare.generated.callback;

import android.view.View;

import com.ixvoza.lib.seclibng.MetricsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public final class ClickListenerWrapper implements android.view.View.OnClickListener{
    private static JoinPoint.StaticPart joinPoint;

    final ClickHandler handler;

    /**
     * Passed unchanged as the first argument of handleClick, so one handler shared by several
     * wrappers can tell them apart.
     */
    final int position;

    static {
        initJoinPoints();
    }

    public ClickListenerWrapper(ClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    // Join point description used by the aspect woven into onClick
    private static void initJoinPoints() {
        Factory factory = new Factory("OnClickListener.java", ClickListenerWrapper.class);
        joinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.generated.callback.OnClickListener",
                        "android.view.View", "callbackArg_0", "", "void"), 11);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        JoinPoint clickJoinPoint = Factory.makeJP(joinPoint, this, this, view);
        // The metrics hook runs before the handler, so the click is reported even if handleClick
        // throws.
        MetricsAspect.aspectOf().beforeOnClick(clickJoinPoint);
        handler.handleClick(position, view);
    }

    public interface ClickHandler {
        void handleClick(int i, View view);
    }
}
