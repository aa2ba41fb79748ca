/*
 * Holds the single instance of an aspect that hooks builder calls and wires a NetworkInterceptor
 * into them. The instance is created in the static initializer. If that fails, the cause is kept
 * and getInstance rethrows it wrapped in NoAspectBoundException. interceptRequestBuild does
 * nothing while the core is inactive or CommsGuard is blocking, and it catches exceptions so the
 * hooked call still proceeds.
 */
package com.ixvoza.lib.seclibng;

import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.SecLibLog;
import com.ixvoza.lib.seclibng.network.NetworkInterceptor;

import okhttp3.b0;

import org.aspectj.lang.NoAspectBoundException;

import retrofit2.u;

public class RetrofitAspectHolder {
    public static RetrofitAspectHolder instance;
    private static Throwable initFailureCause;

    static {
        try {
            init();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }
    }

    private static void init() {
        instance = new RetrofitAspectHolder();
    }

    public static RetrofitAspectHolder getInstance() {
        if (instance == null)
            throw new NoAspectBoundException("com.ixvoza.lib.seclibng.RetrofitAspect", initFailureCause);
        return instance;
    }

    // Attaches the network interceptor to a Retrofit builder before it is built.
    public void interceptRequestBuild(org.aspectj.lang.a_2 joinPoint) {
        try {
            if (!SecLibCore.getInstance().isActive()) {
                return;
            }

            if (CommsGuard.isBlocked()) {
                return;
            }

            SecLibLog.info("RetrofitAspect", "retrofitRequestBuilderbuild");

            if (joinPoint.c() instanceof u.b && !EventFlushHelper.isTimerActive()) {
                b0 client = new b0.a_2().a(new NetworkInterceptor()).c();
                ((u.b) joinPoint.c()).f(client);
            }

            EventFlushHelper.setTimerActive(false);
        } catch (Exception e) {
            SecLibLog.error("RetrofitAspect", "RetrofitAspect::Exception::retrofitRequestBuilderbuild::" + e.getMessage());
        }
    }
}
