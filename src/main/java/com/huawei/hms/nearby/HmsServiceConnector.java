/*
 * Keeps one process-wide binding to the remote nearby service and hands it to NearbyServiceProxy.
 * connect posts requestIntent to the main-thread handler; it asks the engine for a connection
 * intent, and the intent callback checks that a service resolves for it and then binds. A
 * connected binder is linked to a DeathWatcher and passed to the listener. A null binder, a failed
 * bind, a bind timeout, a disconnect, a failed intent request or an intent timeout each lead to
 * scheduleIntentRetry, which asks for the intent again with growing delays. Shared state is
 * guarded by lock, and the retrying flag stops a second retry from being scheduled while one is
 * queued.
 */
package com.huawei.hms.nearby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.nearby.common.INearbyService;

import java.util.List;
import java.util.NoSuchElementException;

public class HmsServiceConnector {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile HmsServiceConnector instance;
    private Context context;
    private DeathWatcher deathWatcher;
    private NearbyApi hmsInfo;
    private Intent intent;
    private INearbyService nearbyService;
    private NearbyServiceProxy nearbyApiImpl;
    private ServiceConnectionListener connectionListener;
    /**
     * Non-null from the first intent request onward; requestIntent returns early while it is set.
     * It goes back to null only when the engine answers OK but the intent is unusable.
     */
    private IntentCallback intentCallback;
    private String serviceName;
    /**
     * Uptime of the last scheduled retry; retryWithBackoff compares against it to decide whether
     * to restart the delay at 2000 ms.
     */
    private long lastRetryTime;
    private Handler handler;
    /**
     * True while a retryGetIntent is queued and has not yet run.
     */
    private boolean retrying;
    private final Object lock = new Object();
    /**
     * Next backoff delay in milliseconds, kept between 2000 and 16000.
     */
    private long retryDelay = 2000;
    /**
     * Posted by requestIntent for 2000 ms and cancelled when the intent request answers.
     */
    private Runnable intentTimeoutTask = () -> onStubTimeout();
    private Runnable bindTimeoutTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            NearbyLogger.debug("NearbyServiceConnection", "bindService timeout, retry bindService.");
            // A service that connected in the meantime ends the timeout; otherwise the pending
            // bind is undone before a fresh intent request.
            if (HmsServiceConnector.this.nearbyService != null) {
                return;
            }
            HmsServiceConnector.this.context.unbindService(HmsServiceConnector.this.serviceConnection);
            HmsServiceConnector.this.retryConnection();
        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName name, IBinder binder) {
            NearbyLogger.debug("NearbyServiceConnection", "Service connected.");
            // The bind timeout is no longer needed once the system has answered the bind.
            HmsServiceConnector.this.handler.removeCallbacks(HmsServiceConnector.this.bindTimeoutTask);
            synchronized (HmsServiceConnector.this.lock) {
                if (binder == null) {
                    HmsServiceConnector.this.retryConnection();
                    NearbyLogger.debug("NearbyServiceConnection", "Service connected, but get null binder: " + name);
                } else {
                    try {
                        // The death link is registered before the proxy is stored, so a failure
                        // here leaves nearbyService null and schedules a retry.
                        binder.linkToDeath(HmsServiceConnector.this.deathWatcher, 0);
                        HmsServiceConnector.this.nearbyService = INearbyService.Stub.asInterface(binder);
                        // resetRetryStatus also removes every message pending on the handler,
                        // including any queued retry or timeout.
                        HmsServiceConnector.this.resetRetryStatus();
                    } catch (RemoteException e) {
                        HmsServiceConnector.this.nearbyService = null;
                        HmsServiceConnector.this.retryConnection();
                        NearbyLogger.error("NearbyServiceConnection", "register linkToDeath function fail.");
                    }
                }
            }
            // The listener is called outside the lock, with nearbyService read once into a local.
            INearbyService connectedService = HmsServiceConnector.this.nearbyService;
            if (connectedService != null) {
                HmsServiceConnector.this.connectionListener.onServiceAvailable(connectedService);
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName name) {
            NearbyLogger.debug("NearbyServiceConnection", "service disconnected: " + name);
            HmsServiceConnector.this.handler.removeCallbacks(HmsServiceConnector.this.bindTimeoutTask);
            synchronized (HmsServiceConnector.this.lock) {
                HmsServiceConnector.this.nearbyService = null;
                HmsServiceConnector.this.retryConnection();
            }
            // The listener hears of the loss outside the lock, after the retry has been scheduled.
            HmsServiceConnector.this.connectionListener.onServiceUnavailable();
        }

        @Override // android.content.ServiceConnection
        public void onBindingDied(ComponentName name) {
            NearbyLogger.warn("NearbyServiceConnection", "service on binding died: " + name);
            HmsServiceConnector.this.handler.removeCallbacks(HmsServiceConnector.this.bindTimeoutTask);
            synchronized (HmsServiceConnector.this.lock) {
                HmsServiceConnector.this.nearbyService = null;
                HmsServiceConnector.this.retryConnection();
            }
            HmsServiceConnector.this.connectionListener.onServiceUnavailable();
        }
    };

    public interface ServiceConnectionListener {
        void onServiceAvailable(INearbyService nearbyService);

        void onServiceUnavailable();
    }

    private HmsServiceConnector(Context context, String serviceName) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.hmsInfo = NearbyClientFactory.createEngine(context);
        this.handler = new Handler(Looper.getMainLooper());
        this.deathWatcher = new DeathWatcher();
        this.intent = null;
        this.serviceName = serviceName;
        this.nearbyApiImpl = new NearbyServiceProxy(this.context, this.hmsInfo.getAppAuthInfo());
        // The proxy is the only listener, since setConnectionListener replaces any earlier one
        // rather than adding to it.
        setConnectionListener(this.nearbyApiImpl);
    }

    /**
     * Arguments after the first call are ignored: the instance keeps the context and service name
     * it was built with.
     */
    public static HmsServiceConnector getInstance(Context context, String serviceName) {
        if (instance == null) {
            synchronized (HmsServiceConnector.class) {
                if (instance == null) {
                    instance = new HmsServiceConnector(context, serviceName);
                }
            }
        }
        return instance;
    }

    private class IntentCallback implements OnSuccessListener<ActivityResultHolder>, OnFailureListener {
        private IntentCallback() {
        }

        @Override
        public void onSuccess(ActivityResultHolder activityResultHolder) {
            HmsServiceConnector.this.handler.removeCallbacks(HmsServiceConnector.this.intentTimeoutTask);
            synchronized (HmsServiceConnector.this.lock) {
                // A usable intent is stored and bound at once, and the retry state is reset so
                // later failures start again at 2000 ms.
                if (activityResultHolder.getResultData() != null && HmsServiceConnector.this.isStubServiceAvailable(activityResultHolder.getResultData())) {
                    NearbyLogger.debug("NearbyServiceConnection", "get intent success.");
                    HmsServiceConnector.this.intent = activityResultHolder.getResultData();
                    HmsServiceConnector.this.resetRetryStatus();
                    HmsServiceConnector.this.bindService();
                    return;
                }
                NearbyLogger.debug("NearbyServiceConnection", "get intent not right.");
                // A result that is not OK schedules another intent request. An OK result without a
                // usable intent stops retrying and clears intentCallback, so a later connect can
                // start afresh.
                if (!activityResultHolder.isResultOk()) {
                    HmsServiceConnector.this.scheduleIntentRetry();
                } else {
                    HmsServiceConnector.this.intentCallback = null;
                    NearbyLogger.debug("NearbyServiceConnection", "Need Update kit, not need to retry. retry=" + HmsServiceConnector.this.retrying);
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            NearbyLogger.debug("NearbyServiceConnection", "get intent fail.");
            HmsServiceConnector.this.handler.removeCallbacks(HmsServiceConnector.this.intentTimeoutTask);
            synchronized (HmsServiceConnector.this.lock) {
                HmsServiceConnector.this.intent = null;
                HmsServiceConnector.this.scheduleIntentRetry();
            }
        }
    }

    private void setConnectionListener(ServiceConnectionListener notification) {
        if (notification == null) {
            NearbyLogger.warn("NearbyServiceConnection", "add null ServiceConnectionNotify");
            return;
        }
        this.connectionListener = notification;
        INearbyService nearbyService = this.nearbyService;
        if (nearbyService != null) {
            notification.onServiceAvailable(nearbyService);
        }
    }

    /**
     * The delay doubles from 2000 ms and is capped at 16000 ms: 2000, 4000, 8000, 16000, 16000. If
     * more than 16000 ms beyond the scheduled delay have passed since the previous retry, it starts
     * again at 2000.
     */
    private void retryWithBackoff(Runnable retryAction) {
        long now = SystemClock.uptimeMillis();
        // Example: with retryDelay 4000 and the last retry 25000 ms ago, 25000 > 20000 resets the
        // delay to 2000. If the last retry was 15000 ms ago, it keeps 4000 and the next delay
        // becomes 8000.
        if (now - this.lastRetryTime > 16000 + this.retryDelay) {
            this.retryDelay = 2000L;
        }
        this.lastRetryTime = now;
        this.handler.postDelayed(retryAction, this.retryDelay);
        NearbyLogger.debug("NearbyServiceConnection", "retryAction delay " + this.retryDelay);
        this.retryDelay = Math.min(this.retryDelay * 2, 16000L);
    }

    private class DeathWatcher implements IBinder.DeathRecipient {
        private DeathWatcher() {
        }

        @Override // android.os.IBinder.DeathRecipient
        public void binderDied() {
            NearbyLogger.debug("NearbyServiceConnection", "the HmsNearbyService has died!");
            synchronized (HmsServiceConnector.this.lock) {
                // Only a service that is still set is unlinked and cleared; no retry is scheduled
                // and no listener is notified here.
                if (HmsServiceConnector.this.nearbyService != null) {
                    NearbyLogger.debug("NearbyServiceConnection", "the HmsNearbyService has died, unlinkToDeath");
                    try {
                        HmsServiceConnector.this.nearbyService.asBinder().unlinkToDeath(HmsServiceConnector.this.deathWatcher, 0);
                    } catch (NoSuchElementException e) {
                        NearbyLogger.error("NearbyServiceConnection", "NoSuchElementException when NearbyServiceConnection binderDied unlinkToDeath.");
                    }
                    HmsServiceConnector.this.nearbyService = null;
                }
            }
        }
    }

    private boolean isStubServiceAvailable(Intent intent) {
        if (intent == null) {
            NearbyLogger.debug("NearbyServiceConnection", "Intent from hms is null.");
            return false;
        }
        PackageManager packageManager = this.context.getPackageManager();
        // The intent counts as usable when at least one resolved entry carries serviceInfo; an
        // empty result list gives false.
        List<ResolveInfo> resolves = packageManager.queryIntentServices(intent, 0);
        for (ResolveInfo info : resolves) {
            if (info.serviceInfo != null) {
                NearbyLogger.debug("NearbyServiceConnection", "hms stub service is exist, can bind it.");
                return true;
            }
        }
        NearbyLogger.debug("NearbyServiceConnection", "hms stub service is not exist, retry again after some delay");
        return false;
    }

    private void onStubTimeout() {
        NearbyLogger.debug("NearbyServiceConnection", "get StubService timeout, retry get.");
        scheduleIntentRetry();
    }

    private void retryGetIntent() {
        NearbyLogger.debug("NearbyServiceConnection", "retry get hms intent.");
        this.hmsInfo.startConnectionRequest(this.serviceName).addOnSuccessListener(this.intentCallback).addOnFailureListener(this.intentCallback);
        // retrying is cleared once the request is issued, so a failure of this request can
        // schedule the next retry.
        this.retrying = false;
    }

    private void bindService() {
        NearbyLogger.debug("NearbyServiceConnection", "try to bind hms kit service");
        synchronized (this.lock) {
            try {
                // The 10000 ms bind timeout is posted whether or not bindService returned true.
                boolean bindService = this.context.bindService(this.intent, this.serviceConnection, 1);
                if (!bindService) {
                    NearbyLogger.debug("NearbyServiceConnection", "unable to bind kit service.");
                    retryConnection();
                }
                this.handler.postDelayed(this.bindTimeoutTask, 10000L);
            } catch (SecurityException e) {
                NearbyLogger.debug("NearbyServiceConnection", "bindHmsNearbyService SecurityException");
                retryConnection();
            }
        }
    }

    private void requestIntent() {
        synchronized (this.lock) {
            if (this.intentCallback != null) {
                NearbyLogger.debug("NearbyServiceConnection", "already try to get intent, just return.");
                return;
            }
            NearbyLogger.debug("NearbyServiceConnection", "try to get nearby intent.");
            this.intentCallback = new IntentCallback();
            // Same request as retryGetIntent, but this path also starts the 2000 ms intent
            // timeout.
            this.hmsInfo.startConnectionRequest(this.serviceName).addOnSuccessListener(this.intentCallback).addOnFailureListener(this.intentCallback);
            this.handler.postDelayed(this.intentTimeoutTask, 2000L);
        }
    }

    public void connect() {
        // requestIntent runs on the main looper, the same thread that runs every retry and timeout
        // posted on handler.
        this.handler.post(() -> requestIntent());
    }

    public synchronized NearbyServiceProxy getNearbyApi() {
        return this.nearbyApiImpl;
    }

    private void retryConnection() {
        scheduleIntentRetry();
    }

    private void scheduleIntentRetry() {
        if (this.retrying) {
            NearbyLogger.debug("NearbyServiceConnection", "already retrying get hms intent.");
            return;
        }
        this.retrying = true;
        retryWithBackoff(() -> retryGetIntent());
    }

    /**
     * removeCallbacksAndMessages(null) clears every runnable queued on this handler, including
     * bind and intent timeouts and pending retries.
     */
    private void resetRetryStatus() {
        this.retrying = false;
        this.retryDelay = 2000L;
        this.lastRetryTime = 0L;
        this.handler.removeCallbacksAndMessages(null);
        NearbyLogger.debug("NearbyServiceConnection", "resetRetryStatus remove all msg.");
    }
}
