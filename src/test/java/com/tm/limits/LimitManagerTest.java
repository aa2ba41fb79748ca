package com.tm.limits;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.mvax.NetPerformDataXTest;
import com.ixvoza.netperform.runtime.NetPerformJobService;
import com.tm.monitoring.MonitorManager;
import com.tm.util.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A data limit stored by the SDK is loaded when monitoring starts; the hourly job checks the phone's mobile usage
 * against it and tells the registered listener once the usage crosses it.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.tm.limits.own",  // a sandbox of its own: the SDK keeps static state
        shadows = {NetPerformDataXTest.StatsManagerShadow.class, NetPerformDataXTest.StatsShadow.class})
public class LimitManagerTest {

    @Test
    public void mobileUsageOverTheStoredLimitTellsTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService(Context.NETWORK_STATS_SERVICE, Shadow.newInstanceOf(NetworkStatsManager.class));
        NetPerformDataXTest.add(ConnectivityManager.TYPE_MOBILE, 10001, TimeUtils.startOfDay(System.currentTimeMillis()), 1_500, 600);
        DataLimit limit = new DataLimit();
        limit.setLimit(2_000);
        limit.setStartTime(System.currentTimeMillis());
        new LimitStorage().saveDataLimits(Collections.singletonList(limit));
        List<Limit> reached = new CopyOnWriteArrayList<>();
        MonitorManager.getEventStore().addLimitListener(new LimitListener() {
            @Override public void onLimitWarning(Limit l) { }
            @Override public void onLimitReached(Limit l) { reached.add(l); }
        });
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(() -> MonitorManager.getCore() != null, 10);

        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        JobParameters hourly = (JobParameters) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(JobParameters.class);
        ReflectionHelpers.setField(hourly, "jobId", 10121984);
        Robolectric.setupService(NetPerformJobService.class).onStartJob(hourly);
        AppStart.runUntil(() -> !reached.isEmpty(), 10);
        assertEquals(limit.getId(), reached.get(0).getId());
    }
}
