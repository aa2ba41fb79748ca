package com.ixvoza.netperform.runtime;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.BatteryManager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.netperform.NetPerformContext;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's hourly job, scheduled on the job service of the manifest, samples the battery when the system runs it;
 * the manifest's reboot receiver schedules the job after a reboot.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
@Config(instrumentedPackages = "com.ixvoza.netperform.runtime.own")  // a sandbox of its own: the SDK keeps static state
public class NetPerformJobServiceTest {

    @Test
    public void theHourlyJobSamplesTheBattery() throws Exception {
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(NetPerformContext::isActive, 10);
        Application app = RuntimeEnvironment.getApplication();
        JobInfo hourly = app.getSystemService(JobScheduler.class).getPendingJob(10121984);
        assertEquals(NetPerformJobService.class.getName(), hourly.getService().getClassName());

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        JobParameters params = (JobParameters) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", hourly.getId());
        Robolectric.setupService(NetPerformJobService.class).onStartJob(params);
        AppStart.runUntil(() -> MonitorManager.getInstance().getBatteryState().getLevel() == 57, 10);
        assertEquals(57, MonitorManager.getInstance().getBatteryState().getLevel());
    }

    @Test
    @Config(instrumentedPackages = "com.ixvoza.netperform.runtime.reboot")
    public void theRebootReceiverSchedulesTheJobAfterReboot() throws Exception {
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(NetPerformContext::isActive, 10);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(NetPerformService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        AppStart.runFor(1);
        JobInfo afterReboot = app.getSystemService(JobScheduler.class).getPendingJob(26031989);
        assertEquals(NetPerformJobService.class.getName(), afterReboot.getService().getClassName());
        assertEquals(40000L, afterReboot.getMinLatencyMillis());
        assertEquals(1, AppPrefs.getRebootNumber());
    }
}
