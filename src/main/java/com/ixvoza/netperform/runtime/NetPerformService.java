/*
 * Keeps static handles for the rest of the library: the most recently constructed service
 * instance, from which the Application is read, and a carrier-bound flag written by
 * NetPerformCarrierService. Static start and bind helpers launch a given Service class. Each
 * lifecycle callback is recorded through the MonitorManager service tracer when a MonitorManager
 * exists. Destruction pauses monitoring, and memory trimming also trims local preferences.
 */
package com.ixvoza.netperform.runtime;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.tracing.ServiceTracer;

public class NetPerformService extends Service {

    /**
     * Set in the constructor and never cleared, so it stays non-null after onDestroy.
     */
    private static NetPerformService instance;
    private static boolean carrierBound;

    /**
     * Both callbacks are empty, so a bind made with this connection only keeps the target service
     * created and attached; nothing is done with its binder.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    public NetPerformService() {
        instance = this;
    }

    private void recordLifecycle(final ServiceTracer.EventType eventType) {
        recordLifecycleWithDetail(eventType, "");
    }

    private void recordLifecycleWithDetail(final ServiceTracer.EventType eventType, String detail) {
        if (MonitorManager.getInstance() != null) {
            MonitorManager.getInstance().getServiceTracer().traceWithExtra(eventType, detail);
        }
    }

    public static void bind(Context context, Class<? extends Service> digitalTwin) {
        Intent intent = new Intent(context, digitalTwin);
        // BIND_AUTO_CREATE creates the target service if it is not running, and the service stays
        // alive while this binding exists.
        context.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    static void setCarrierBound(boolean carrierBound) {
        NetPerformService.carrierBound = carrierBound;
    }

    @Nullable
    public static Application getApplicationFromService() {
        if (instance != null) {
            return instance.getApplication();
        }
        return null;
    }

    public static boolean isCarrierServiceBound() {
        return carrierBound;
    }

    public static void start(Context context, Class<? extends Service> digitalTwin) {
        Intent service = new Intent(context, digitalTwin);
        context.startService(service);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recordLifecycle(ServiceTracer.EventType.OnCreate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recordLifecycle(ServiceTracer.EventType.OnDestroy);
        if (MonitorManager.getInstance() != null) {
            MonitorManager.getInstance().pauseMonitor();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        recordLifecycle(ServiceTracer.EventType.OnLowMemory);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        recordLifecycle(ServiceTracer.EventType.OnStartCommand);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        recordLifecycle(ServiceTracer.EventType.OnTaskRemoved);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // MonitorManager and its local preferences may each be absent, so both are checked before
        // trimming.
        if (MonitorManager.getInstance() != null && MonitorManager.getLocalPrefs() != null) {
            MonitorManager.getLocalPrefs().trimMemory();
        }

        // The level is traced as decimal text, for example 20 becomes "20".
        recordLifecycleWithDetail(ServiceTracer.EventType.OnTrimMemory, Integer.toString(level));
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        // No binder is returned, so a client binding directly to this class gets no interface.
        return null;
    }



}
