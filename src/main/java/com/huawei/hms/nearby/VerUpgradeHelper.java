package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.support.common.ActivityMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 版本升级工具
 */
public class VerUpgradeHelper {
    private static volatile VerUpgradeHelper instance;
    /**
     * True while a resolution flow runs; cleared only when its callback reports completion.
     */
    private final AtomicBoolean downloading = new AtomicBoolean(false);

    /**
     * Callbacks of callers that arrived while a resolution flow was already running.
     */
    private final List<AvailableAdapter.AvailableCallBack> pendingCallBacks = new ArrayList<>();

    private VerUpgradeHelper() {
    }

    public static VerUpgradeHelper getInstance() {
        if (instance == null) {
            synchronized (VerUpgradeHelper.class) {
                if (instance == null) {
                    instance = new VerUpgradeHelper();
                }
            }
        }
        return instance;
    }

    private void notifyComplete(AvailableAdapter.AvailableCallBack callBack, int result) {
        List<AvailableAdapter.AvailableCallBack> waiting;
        synchronized (this) {
            downloading.set(false);
            waiting = new ArrayList<>(pendingCallBacks);
            pendingCallBacks.clear();
        }
        callBack.onComplete(result);
        for (AvailableAdapter.AvailableCallBack other : waiting) {
            other.onComplete(result);
        }
    }

    /**
     * 是否需要升级
     *
     * @param context context
     * @return 如果需要升级返回true
     */
    public boolean isUpdateRequired(Context context) {
        // Same minimum version value as in downloadHmsIfNeeded; keep the two in step.
        AvailableAdapter adapter = new AvailableAdapter(40002300);
        int result = adapter.checkHuaweiMobileServicesForUpdate(context);
        // An update is needed only when the check fails with an error the user can resolve.
        return result != 0
                && adapter.isUserResolvableError(result);
    }

    /**
     * 升级版本
     *
     * @param context  context
     * @param callBack 回调
     * @return 升级并返回true
     */
    public synchronized boolean downloadHmsIfNeeded(Context context, AvailableAdapter.AvailableCallBack callBack) {
        // isUpdateRequired is evaluated twice, once only for this log line.
        NearbyLogger.info("VerUpgradeHelper", "downloadHmsIfNeeded:" + isUpdateRequired(context));
        if (!isUpdateRequired(context)) {
            return false;
        }

        Activity activity = ActivityMgr.INST.getCurrentActivity();
        // With no current activity, no resolution is started and false is returned.
        if (activity == null) {
            return false;
        }
        // Only the first caller starts the resolution. Later calls made while it runs still return
        // true, and their callback is invoked when that resolution completes.
        if (downloading.compareAndSet(false, true)) {
            AvailableAdapter adapter = new AvailableAdapter(40002300);
            adapter.startResolution(activity, result -> notifyComplete(callBack, result));
        } else {
            pendingCallBacks.add(callBack);
        }

        return true;
    }
}
